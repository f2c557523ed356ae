package oracle.sysman.ccr.gcharvester;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Category;

/**
 * The management server's request for a full harvest: a file
 * $INSTANCE_HOME/sysman/ocm/harvester/full_collection whose first line is the request time in
 * HarvesterJobUtils.TIMESTAMP_PATTERN ("yyyy-MM-dd HH:mm:ss z").
 */
public class GCInit
{
  private static final Category s_log = Category.getInstance(GCInit.class.getName());

  private static File requestFile()
  {
    return new File(System.getProperty("INSTANCE_HOME") + File.separator + "sysman" +
                    File.separator + "ocm" + File.separator + "harvester" + File.separator +
                    "full_collection");
  }

  /** The request time, or null when no request is pending. */
  public static String fullCollectionDate()
  {
    File f = requestFile();
    if (!f.isFile())
      return null;
    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new FileReader(f));
      String line = in.readLine();
      return line == null ? null : line.trim();
    }
    catch (IOException e)
    {
      s_log.warn("GC OCM Harvester: cannot read " + f + ": " + e.getMessage());
      return null;
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
      }
      catch (IOException e)
      {
        // nothing more to do
      }
    }
  }

  public static void deleteFullCollFile()
  {
    File f = requestFile();
    if (f.exists() && !f.delete())
      s_log.warn("GC OCM Harvester: cannot delete " + f);
  }
}
