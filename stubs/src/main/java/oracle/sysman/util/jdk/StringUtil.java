/*
 * Stand-in for the server's string helper library, which can't be had.
 */
package oracle.sysman.util.jdk;

/**
 * String helpers.
 */
public class StringUtil
{
  private static final char[] HEX = "0123456789abcdef".toCharArray();

  /**
   * Renders bytes as printable text, two hex digits per byte, e.g. {0x0a, 0xff} gives "0aff".
   */
  public static String byteArrayToAsciiString(byte[] bytes)
  {
    StringBuffer buf = new StringBuffer(bytes.length * 2);
    for (int i = 0; i < bytes.length; i++)
    {
      buf.append(HEX[(bytes[i] >> 4) & 0xf]).append(HEX[bytes[i] & 0xf]);
    }
    return buf.toString();
  }
}
