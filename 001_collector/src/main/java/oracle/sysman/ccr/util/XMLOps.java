package oracle.sysman.ccr.util;

/**
 * Helpers for writing XML text.
 */
public class XMLOps
{
  public static String createXMLDirective(boolean bStandalone)
  {
    return "<?xml version=\"1.0\" encoding=\"UTF-8\"" + (bStandalone ? " standalone=\"yes\"" : "")
        + "?>";
  }

  public static String getStartTag(String tag)
  {
    return "<" + tag + ">";
  }

  public static String getEndTag(String tag)
  {
    return "</" + tag + ">";
  }

  /**
   * Returns ' name="value"', the value escaped for an attribute.
   */
  public static String makeNVPair(String name, String value)
  {
    StringBuffer sb = new StringBuffer(" ").append(name).append("=\"");
    for (int i = 0; value != null && i < value.length(); i++)
    {
      char c = value.charAt(i);
      switch (c)
      {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&apos;"); break;
        default: sb.append(c);
      }
    }
    return sb.append('"').toString();
  }

  /** True when value holds a character that must be escaped or put in CDATA. */
  public static boolean hasSpecialChars(String value)
  {
    for (int i = 0; value != null && i < value.length(); i++)
      if ("<>&'\"".indexOf(value.charAt(i)) >= 0)
        return true;
    return false;
  }

  private static boolean isValidXMLChar(char c)
  {
    return c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c <= 0xD7FF)
        || (c >= 0xE000 && c <= 0xFFFD) || Character.isSurrogate(c);
  }

  /** True when value cannot stand inside a CDATA section: a character XML forbids, or "]]>". */
  public static boolean hasInvalidCDATA(String value)
  {
    if (value == null)
      return false;
    if (value.indexOf("]]>") >= 0)
      return true;
    for (int i = 0; i < value.length(); i++)
      if (!isValidXMLChar(value.charAt(i)))
        return true;
    return false;
  }

  /** Drops the characters XML forbids and breaks up "]]>". */
  public static String filterInvalidCDATA(String value)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < value.length(); i++)
      if (isValidXMLChar(value.charAt(i)))
        sb.append(value.charAt(i));
    String s = sb.toString();
    while (s.indexOf("]]>") >= 0)
      s = s.replace("]]>", "]] >");
    return s;
  }
}
