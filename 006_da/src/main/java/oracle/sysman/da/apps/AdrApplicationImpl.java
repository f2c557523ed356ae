package oracle.sysman.da.apps;

import oracle.sysman.da.utils.StringUtils;

/**
   DESCRIPTION
      Runs adrci, the command interpreter of the Automatic Diagnostic Repository (ADR).
      Commands go to adrci on its standard input, after "set base" (and "set homepath")
      for the ADR base and home found by PropertiesManager.
*/

public class AdrApplicationImpl extends ToolApplicationImpl
{
  public AdrApplicationImpl()
  {
    super();
  }

  /**
   * adrci was found (PropertiesManager.isAdrSetup) and the ADR base is known.
   */
  public boolean validateRequirements()
  {
    return propertiesManager.isAdrSetup() && StringUtils.notEmpty(propertiesManager.getAdrBase());
  }

  /**
   * Runs the adrci commands (one a line) in the ADR base, and in the ADR home when setHome.
   *
   * @return adrci's output, or an error text
   */
  public String executeAdrCmd(String adrCommands, boolean setHome)
  {
    if (!validateRequirements())
    {
      return "ERROR: adrci or the ADR base not found (adrci: " + propertiesManager.getAdrExeCmd() + ", base: " + propertiesManager.getAdrBase() + ")";
    }
    StringBuffer script = new StringBuffer("set base " + propertiesManager.getAdrBase() + "\n");
    String adrHome = propertiesManager.getAdrHome();
    if (setHome && StringUtils.notEmpty(adrHome) && !"NOT_FOUND".equals(adrHome))
    {
      script.append("set homepath " + adrHome + "\n");
    }
    script.append(adrCommands.trim() + "\nexit\n");
    log("adrci script: " + script);
    return toolOutput(runTool(propertiesManager.getAdrExeCmd(), script.toString()), adrCommands);
  }

  public String runApplication(String request)
  {
    return executeAdrCmd(request, true);
  }

  public String getHelp()
  {
    return executeAdrCmd("help", false);
  }

  public String getVersion()
  {
    if (!validateRequirements())
    {
      return "WARNING: Unable to locate adrci or the ADR base.";
    }
    return versionOf(toolOutput(runTool(propertiesManager.getAdrExeCmd() + " -version", null), "adrci -version"));
  }

  /**
   * The ADR homes, and with "detail" also their incidents.
   */
  public String getSummary(String summaryType)
  {
    return "\n\nAdr Summary: \n" + executeAdrCmd("detail".equals(summaryType) ? "show homes\nshow incident" : "show homes", false);
  }
}
