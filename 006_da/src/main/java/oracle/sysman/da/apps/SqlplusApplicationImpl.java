package oracle.sysman.da.apps;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.da.common.DaAdminUtils;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.Stopwatch;

/**
   DESCRIPTION
      Runs SQL statements with sqlplus of ORACLE_HOME, connected "/ as sysdba" to ORACLE_SID.
      The output is spooled to a file under <output>/sqlplus, which is returned and logged
      in da_collection.log.
*/

public class SqlplusApplicationImpl extends ToolApplicationImpl
{
  public SqlplusApplicationImpl()
  {
    super();
  }

  protected String getSqlplus()
  {
    return propertiesManager.getOracle_home() + FS + "bin" + FS + (isWindows ? "sqlplus.exe" : "sqlplus");
  }

  public boolean validateRequirements()
  {
    return new File(getSqlplus()).exists();
  }

  public String getHelp()
  {
    if (!validateRequirements())
      return "WARNING: Could not run because sqlplus was not found: " + getSqlplus();
    return toolOutput(runTool(getSqlplus() + " -H", null), "sqlplus -H");
  }

  /**
   * The release of sqlplus, such as 11.2.0.4.0.
   */
  public String getVersion()
  {
    if (!validateRequirements())
      return "WARNING: Could not run because sqlplus was not found: " + getSqlplus();
    return versionOf(toolOutput(runTool(getSqlplus() + " -V", null), "sqlplus -V"));
  }

  public String getSummary(String summaryType)
  {
    return listFiles("Sqlplus", propertiesManager.getOutputDirectory() + FS + "sqlplus", summaryType);
  }

  /**
   * Runs the statements (sqlplus input lines, each statement ending with ';').
   *
   * @return the spooled output and a DA_FILE_COLLECTED line, or an error text
   */
  public String runApplication(String request)
  {
    if (!validateRequirements())
      return "WARNING: Could not run because sqlplus was not found: " + getSqlplus();
    Stopwatch stopWatch = new Stopwatch().start();
    File spoolDir = new File(propertiesManager.getOutputDirectory() + FS + "sqlplus");
    spoolDir.mkdirs();
    String spool = spoolDir.getAbsolutePath() + FS + "sqlplus_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
    String script = "set pagesize 1000 linesize 200\nspool \"" + spool + "\"\n" + request + "\nspool off\nexit\n";
    String output = toolOutput(runTool(getSqlplus() + " -S / as sysdba", script), request);
    if (!new File(spool).exists())
      return output;
    new DaAdminUtils().logCollectedFiles("sqlplus", "file", spool, "sqlplus_000", request, request, stopWatch.stop().getElapsedSecondsString());
    return OsUtils.readFile(spool) + "\nDA_FILE_COLLECTED=" + spool;
  }
}
