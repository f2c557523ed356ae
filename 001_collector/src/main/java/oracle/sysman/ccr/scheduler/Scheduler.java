package oracle.sysman.ccr.scheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * State of the collector's scheduler, as the emCCR launcher keeps it: the scheduler runs while
 * $CCR_CONFIG_HOME/state/scheduler.pid names a live process; "emCCR stop" ends that process and
 * removes the file.
 */
public class Scheduler
{
  /** true unless the pid file names a live process */
  public static boolean isStopped()
  {
    File pidFile = new File(System.getProperty("CCR_CONFIG_HOME") + File.separator + "state" +
                            File.separator + "scheduler.pid");
    BufferedReader in = null;
    try
    {
      in = new BufferedReader(new FileReader(pidFile));
      String line = in.readLine();
      long pid = Long.parseLong(line == null ? "" : line.trim());
      return !ProcessHandle.of(pid).map(ProcessHandle::isAlive).orElse(Boolean.FALSE).booleanValue();
    }
    catch (IOException e)
    {
      return true;
    }
    catch (NumberFormatException e)
    {
      return true;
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
}
