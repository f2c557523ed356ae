package oracle.sysman.da.apps;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.StringUtils;

/**
   DESCRIPTION
      Runs the configuration collector's launcher, <CCR_HOME>/bin/emCCR (CCR_HOME defaults
      to $ORACLE_HOME/ccr), with the command line given, for the collector's own home.
*/

public class OcmApplicationImpl extends ToolApplicationImpl
{
  public OcmApplicationImpl()
  {
    super();
  }

  protected String getCcrHome()
  {
    String ccrHome = propertiesManager.getCCR_HOME();
    return StringUtils.notEmpty(ccrHome) ? ccrHome : propertiesManager.getOracle_home() + FS + "ccr";
  }

  protected String getEmCCR()
  {
    return getCcrHome() + FS + "bin" + FS + (isWindows ? "emCCR.bat" : "emCCR");
  }

  /**
   * The caller's environment with ORACLE_HOME set to the collector's home (the parent of
   * CCR_HOME), so emCCR takes its instance and class path from the caller's CCR_CONFIG_HOME
   * and CCR_CLASSPATH or from that home.
   */
  protected String[] toolEnv()
  {
    ArrayList env = new ArrayList();
    for (Map.Entry<String, String> e : System.getenv().entrySet())
      if (!"ORACLE_HOME".equals(e.getKey()))
        env.add(e.getKey() + "=" + e.getValue());
    env.add("ORACLE_HOME=" + new File(getCcrHome()).getParent());
    return (String[]) env.toArray(new String[0]);
  }

  public boolean validateRequirements()
  {
    return new File(getEmCCR()).exists();
  }

  public String getHelp()
  {
    return "OCM Application Interface \n\nUsage: ocm <emCCR command> [-qualifier...]\n" +
           "  status | stop | collect | upload | discover | getupdates | register | test\n" +
           "  runs " + getEmCCR() + " with the command.\n" +
           "  help | version | summary [detail] | validate\n";
  }

  /**
   * The version of the collector's core component (ccr/inventory/components.properties).
   */
  public String getVersion()
  {
    String version = OsUtils.getPropertiesFile(getCcrHome() + FS + "inventory" + FS + "components.properties").getProperty("core");
    return StringUtils.notEmpty(version) ? version : "WARNING: Unable to find the collector version under " + getCcrHome();
  }

  /**
   * emCCR status, and with "detail" also the files of the collection directory.
   */
  public String getSummary(String summaryType)
  {
    String summary = "\n\nOcm Summary: \n" + runApplication("status");
    String collectionDir = propertiesManager.getOcmCollectionDirectory();
    if ("detail".equals(summaryType) && StringUtils.notEmpty(collectionDir))
      summary += listFiles("Ocm", collectionDir, summaryType);
    return summary;
  }

  public String runApplication(String request)
  {
    if (!validateRequirements())
      return "WARNING: Could not run because emCCR was not found: " + getEmCCR();
    return toolOutput(runTool(getEmCCR() + " " + request, null), "emCCR " + request);
  }
}
