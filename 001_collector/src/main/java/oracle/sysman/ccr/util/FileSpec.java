package oracle.sysman.ccr.util;

import java.io.File;

/**
 * File path helpers.
 */
public class FileSpec
{
  /**
   * Joins the parts with the platform's separator; null or empty parts are skipped, and a part
   * may itself hold several path elements separated by '/'.
   */
  public static String catfile(String[] parts)
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < parts.length; i++)
    {
      String part = parts[i];
      if (part == null || part.length() == 0)
        continue;
      if (File.separatorChar != '/')
        part = part.replace('/', File.separatorChar);
      if (sb.length() > 0 && sb.charAt(sb.length() - 1) != File.separatorChar)
        sb.append(File.separatorChar);
      if (sb.length() > 0 && part.charAt(0) == File.separatorChar)
        part = part.substring(1);
      sb.append(part);
    }
    return sb.toString();
  }
}
