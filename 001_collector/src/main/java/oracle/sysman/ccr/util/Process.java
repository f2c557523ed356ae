package oracle.sysman.ccr.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * A child process with a timeout. Its standard output is collected for waitFor; its error
 * output goes to the log.
 */
public class Process
{
  private static Logger s_log = Logger.getInstance(Process.class);

  private java.lang.Process m_process;
  private long m_timeoutSecs;
  private ByteArrayOutputStream m_out = new ByteArrayOutputStream();
  private ByteArrayOutputStream m_err = new ByteArrayOutputStream();
  private Thread m_outReader;
  private Thread m_errReader;

  private Process(java.lang.Process process, long timeoutSecs)
  {
    m_process = process;
    m_timeoutSecs = timeoutSecs;
    m_outReader = drain(process.getInputStream(), m_out);
    m_errReader = drain(process.getErrorStream(), m_err);
  }

  /**
   * Starts cmd. env (NAME=value entries) replaces the environment, null inherits it; dir null
   * is the current directory; timeoutSecs null or not a positive number means no timeout.
   */
  public static Process exec(String[] cmd, String[] env, File dir, String timeoutSecs)
      throws IOException
  {
    long timeout = 0;
    try
    {
      if (timeoutSecs != null)
        timeout = Long.parseLong(timeoutSecs.trim());
    }
    catch (NumberFormatException e)
    {
      s_log.warn("Ignoring invalid process timeout " + timeoutSecs);
    }
    return new Process(Runtime.getRuntime().exec(cmd, env, dir), timeout);
  }

  private static Thread drain(final InputStream in, final ByteArrayOutputStream out)
  {
    Thread t = new Thread()
    {
      public void run()
      {
        byte[] buf = new byte[4096];
        try
        {
          for (int n; (n = in.read(buf)) > 0;)
            synchronized (out)
            {
              out.write(buf, 0, n);
            }
        }
        catch (IOException e)
        {
          // the child is gone
        }
      }
    };
    t.setDaemon(true);
    t.start();
    return t;
  }

  /**
   * Waits for the child and returns its exit code; out receives its standard output, with a
   * trailing line end removed. At the timeout the child is destroyed and InterruptedException
   * is thrown.
   */
  public int waitFor(StringBuffer out) throws InterruptedException
  {
    if (m_timeoutSecs > 0)
    {
      if (!m_process.waitFor(m_timeoutSecs, TimeUnit.SECONDS))
      {
        m_process.destroyForcibly();
        throw new InterruptedException("Process timed out after " + m_timeoutSecs + " seconds");
      }
    }
    else
      m_process.waitFor();

    m_outReader.join();
    m_errReader.join();
    String text = m_out.toString();
    if (text.endsWith("\n"))
      text = text.substring(0, text.length() - 1);
    if (text.endsWith("\r"))
      text = text.substring(0, text.length() - 1);
    out.append(text);
    if (m_err.size() > 0 && s_log.isDebugEnabled())
      s_log.debug("Process error output: " + m_err.toString());
    return m_process.exitValue();
  }
}
