package oracle.sysman.da.apps;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.model.RunOSCommandObj;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.StringUtils;

/**
   DESCRIPTION
      What the collectors of one command-line tool share (adrci, sqlplus, emCCR, files):
      running the tool with ORACLE_HOME set, and turning its result into output or an
      error text as RdaApplicationImpl does.
*/

abstract class ToolApplicationImpl extends Constants implements DiagassistApps
{
  protected Logger logger = Logger.getInstance(getClass());

  ToolApplicationImpl()
  {
    propertiesManager = PropertiesManager.getInstance();
    setupLogger(logger);
  }

  public void log(String msg)
  {
    if (logger.isDebugEnabled())
      if (Logger.isLoggingConfigured())
        logger.debug(msg);
  }

  /**
   * The whole environment of a tool's run: ORACLE_HOME, ORACLE_SID and PATH.
   */
  protected String[] toolEnv()
  {
    return new String[] { "ORACLE_HOME=" + propertiesManager.getOracle_home(),
                          "ORACLE_SID=" + propertiesManager.getORACLE_SID(),
                          "PATH=" + System.getenv("PATH") };
  }

  /**
   * Runs one command line through the shell in the tool's directory, with the environment
   * of toolEnv, and stdin (when not null) as its standard input.
   */
  protected RunOSCommandObj runTool(String cmdLine, String stdin)
  {
    OsUtils osUtils = new OsUtils();
    osUtils.setWaitBreak(6000);
    osUtils.setUseShell(true);
    String[] cmd = { cmdLine };
    String[] oraEnv = toolEnv();
    String dir = new File(propertiesManager.getOutputDirectory()).getAbsolutePath();
    Debug("Running: " + cmdLine);
    try {
      if (stdin == null)
        return osUtils.runOSCommand(cmd, oraEnv, dir);
      return osUtils.runStreamOneOSCommand(cmd, oraEnv, dir, stdin);
    } catch (IOException e) {
      logger.error(DiagAssistMsgID.ERROR, new Object[] { "IOException running command: " + cmdLine + ", Exception: " + e });
      return null;
    }
  }

  /**
   * The standard output of a run that ended with exit code 0, else a warning or error text.
   */
  protected String toolOutput(RunOSCommandObj run, String request)
  {
    if (run == null)
      return "WARNING: Problem running command: " + request + ", verify system is available.";
    if (run.getStdOut() != null && run.getExitvalue() == 0)
      return run.getStdOut();
    if (run.getExitvalue() == -1)
    {
      logger.warn(DiagAssistMsgID.WARN, new Object[] { "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(request) });
      return "WARNING: Timeout waiting on command: " + StringUtils.nullDereference(request);
    }
    logger.error(DiagAssistMsgID.ERROR, new Object[] { "STD.ERROR: " + run.getErrorMsg() + "\nSTD.OUT: " + run.getStdOut() + "\nEXIT.CODE: " + run.getExitvalue() });
    return "ERROR running " + request + ",\nStd.error: " + run.getErrorMsg() + "\nStd.out:\n" + run.getStdOut();
  }

  /**
   * The first release number (such as 11.2.0.4.0) in a tool's version text, else the text.
   */
  protected static String versionOf(String text)
  {
    Matcher m = ORACLE_VERSION_INLONGTEXT_PATTERN.matcher(text);
    return m.find() ? m.group(0) : text.trim();
  }

  /**
   * The files in dir with their dates (and sizes for "detail"), newest last.
   */
  protected String listFiles(String title, String dir, String summaryType)
  {
    StringBuffer sb = new StringBuffer("\n\n" + title + " File Collection Summary: \n  Output Dir: " + dir + "\n");
    File[] files = new File(dir).listFiles();
    if (files == null || files.length == 0)
      return sb.append("  No files collected.\n").toString();
    Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
    for (int i = 0; i < files.length; i++)
    {
      sb.append("  " + new Date(files[i].lastModified()) + "  " + files[i].getName());
      if ("detail".equals(summaryType))
        sb.append("  (" + files[i].length() + " bytes)");
      sb.append("\n");
    }
    return sb.toString();
  }
}
