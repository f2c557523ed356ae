/*
 * Copies each file a request names into the file subdirectory of the output directory and logs
 * every copy as collected. runApplication splits the request on whitespace and resolves each name
 * to a file. It gives a repeated name a numeric prefix, copies the file and logs it through
 * DaAdminUtils. A path that cannot be found or copied is reported in the returned text, and the
 * rest of the paths are still handled.
 */
package oracle.sysman.da.apps;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import oracle.sysman.da.common.DaAdminUtils;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.Stopwatch;

/**
   DESCRIPTION
      Collects the files a command names: each path (or the newest file matching a
      wildcard path) is copied to <output>/file and logged in da_collection.log. A second
      file of the same name in one request is kept as 2_<name> (3_<name>, ...).
*/

public class FileApplicationImpl extends ToolApplicationImpl
{
  public FileApplicationImpl()
  {
    super();
  }

  protected String getFileDir()
  {
    return propertiesManager.getOutputDirectory() + FS + "file";
  }

  public boolean validateRequirements()
  {
    File dir = new File(getFileDir());
    // Returns true when the directory already exists or mkdirs creates it.
    return dir.isDirectory() || dir.mkdirs();
  }

  public String getHelp()
  {
    return "File Application Interface \n\nUsage: file <path> [<path>...]\n" +
           "  copies each file (or the newest file matching a path with *) to\n" +
           "  " + getFileDir() + " and logs it as collected.\n" +
           "  help | version | summary [detail] | validate\n";
  }

  public String getVersion()
  {
    return APP_VERSION;
  }

  public String getSummary(String summaryType)
  {
    return listFiles("File", getFileDir(), summaryType);
  }

  public String runApplication(String request)
  {
    if (!validateRequirements())
      return "WARNING: Could not create the output directory: " + getFileDir();
    Stopwatch stopWatch = new Stopwatch().start();
    StringBuffer sb = new StringBuffer();
    String[] names = OsUtils.SplitData(request.trim(), "\\s+");
    ArrayList kept = new ArrayList();
    for (int i = 0; i < names.length; i++)
    {
      // Any name that is not a regular file, such as a wildcard path, goes to getNewestFile. The
      // result is checked again because it may be null.
      String path = new File(names[i]).isFile() ? names[i] : OsUtils.getNewestFile(names[i]);
      if (path == null || !new File(path).isFile())
      {
        sb.append("WARNING: No file found for: " + names[i] + "\n");
        continue;
      }
      String name = new File(path).getName();
      // For example, a.log named three times is kept as a.log, 2_a.log and 3_a.log. kept covers
      // only this request, so names are not checked against files already in the directory.
      for (int n = 2; kept.contains(name); n++)
        name = n + "_" + new File(path).getName();
      kept.add(name);
      String copy = getFileDir() + FS + name;
      try {
        OsUtils.copy(path, copy);
      } catch (IOException e) {
        logger.error(DiagAssistMsgID.ERROR, new Object[] { "IOException copying " + path + " to " + copy + ", Exception: " + e });
        sb.append("ERROR: Could not copy " + path + ": " + e.getMessage() + "\n");
        // A failed copy is neither logged as collected nor counted, and the loop moves on to the
        // next path.
        continue;
      }
      // The stopwatch starts once before the loop and is not restarted, so each logged time counts
      // from the start of the request.
      new DaAdminUtils().logCollectedFiles("file", "file", copy, "file_000", path, request, stopWatch.stop().getElapsedSecondsString());
      sb.append("File collected: " + path + "\nDA_FILE_COLLECTED=" + copy + "\n");
    }
    return sb.toString();
  }
}
