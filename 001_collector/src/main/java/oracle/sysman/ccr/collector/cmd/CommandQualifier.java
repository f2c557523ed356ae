package oracle.sysman.ccr.collector.cmd;

/**
 * A command-line word that qualifies the commands rather than naming one, e.g. "-silent" or
 * "-jarfile=/tmp/ocmconfig.jar". The name is the text between the leading '-' and the first '=',
 * the value the text after it.
 */
public class CommandQualifier
{
  private String m_strName;
  private String m_strValue = null;

  public CommandQualifier(String argv)
  {
    String strQualifier = argv.substring(1);
    int idx = strQualifier.indexOf('=');

    if (idx == -1)
    {
      m_strName = strQualifier;
    }
    else
    {
      m_strName = strQualifier.substring(0, idx);
      m_strValue = strQualifier.substring(idx + 1);
    }
  }

  /**
   * @return true if the word starts with '-' and has a name after it
   */
  public static boolean isQualifier(String argv)
  {
    return argv != null && argv.length() > 1 && argv.charAt(0) == '-' && argv.charAt(1) != '=';
  }

  public String getQualifierName()
  {
    return m_strName;
  }

  /**
   * @return the value after '=', or null when the qualifier has none
   */
  public String getQualifierValue()
  {
    return m_strValue;
  }
}
