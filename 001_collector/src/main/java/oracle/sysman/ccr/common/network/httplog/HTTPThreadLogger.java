/*
 * Sends the JDK HTTP client's trace for chosen threads to an appending file. init attaches a file
 * handler whose filter passes only records from threads registered with addThread. stopLogger
 * detaches the handler and closes it.
 */
package oracle.sysman.ccr.common.network.httplog;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Writes the JDK HTTP client's trace (logger sun.net.www.protocol.http.HttpURLConnection) of the
 * threads added with addThread() to &lt;dir&gt;/http_trace.log.
 */
public class HTTPThreadLogger
{
  private static final java.util.logging.Logger s_httpLogger =
      java.util.logging.Logger.getLogger("sun.net.www.protocol.http.HttpURLConnection");
  private static final HashSet s_threads = new HashSet();
  private static FileHandler s_handler;

  public static synchronized void init(String dir)
  {
    // Removes any earlier handler first, so a second init does not attach two handlers that write
    // every record twice.
    stopLogger();
    try
    {
      new File(dir).mkdirs();
      s_handler = new FileHandler(new File(dir, "http_trace.log").getPath(), true);
    }
    catch (IOException e)
    {
      // If the file cannot be opened, s_handler stays null after stopLogger, so tracing stays off
      // and stopLogger does nothing.
      System.err.println("HTTP log not started: " + e.getMessage());
      return;
    }
    s_handler.setFormatter(new SimpleFormatter());
    s_handler.setLevel(Level.ALL);
    s_handler.setFilter(new Filter()
    {
      public boolean isLoggable(LogRecord record)
      {
        synchronized (s_threads)
        {
          // Thread ids are stored as Long, so the record's thread id is boxed the same way for the
          // lookup.
          return s_threads.contains(Long.valueOf(record.getLongThreadID()));
        }
      }
    });
    // Without Level.ALL the HTTP client's fine-level records would not reach the handler.
    s_httpLogger.setLevel(Level.ALL);
    s_httpLogger.addHandler(s_handler);
  }

  public static synchronized void addThread()
  {
    synchronized (s_threads)
    {
      s_threads.add(Long.valueOf(Thread.currentThread().getId()));
    }
  }

  public static synchronized void stopLogger()
  {
    if (s_handler != null)
    {
      s_httpLogger.removeHandler(s_handler);
      // A null level makes the logger inherit its parent's level again.
      s_httpLogger.setLevel(null);
      s_handler.close();
      s_handler = null;
    }
  }
}
