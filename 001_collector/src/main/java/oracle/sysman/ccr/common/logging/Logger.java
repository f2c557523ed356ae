/*
 * Wraps one log4j 1.2 logger and sends each call down one of two paths. Plain messages go to
 * log(Level, Object, Throwable), which logs them at once. ResourceID messages go to log(Level,
 * ResourceID, Object[], Throwable), which builds the text from the id's bundle only when the level
 * is enabled. init is separate from getInstance and only changes the shared log4j configuration,
 * so wrappers created before or after it behave the same.
 */
package oracle.sysman.ccr.common.logging;

import java.util.Properties;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.ResourceID;

import org.apache.log4j.Level;
import org.apache.log4j.PropertyConfigurator;

/**
 * The collector's logger: hands on to log4j 1.2. Messages given as a ResourceID are taken from
 * the id's bundle and logged as "KEY: text".
 */
public class Logger
{
  public static final Level DEBUG = Level.DEBUG;
  public static final Level INFO = Level.INFO;
  public static final Level WARN = Level.WARN;
  public static final Level ERROR = Level.ERROR;

  private org.apache.log4j.Logger m_logger;

  private Logger(org.apache.log4j.Logger logger)
  {
    m_logger = logger;
  }

  /**
   * Configures log4j from the log4j.* keys of props; ${name} refers to a system property, e.g.
   * ${CCR_CONFIG_HOME}. Without a log4j.rootLogger key log4j is left as it is.
   */
  public static void init(Properties props)
  {
    // A null props, or props without log4j.rootLogger, keeps whatever configuration log4j already
    // has rather than resetting it.
    if (props != null && props.getProperty("log4j.rootLogger") != null)
      PropertyConfigurator.configure(props);
  }

  public static Logger getInstance(Class c)
  {
    // Each call makes a new wrapper, but log4j returns the same logger for the same class name, so
    // the wrappers share its level and appenders.
    return new Logger(org.apache.log4j.Logger.getLogger(c));
  }

  public static Logger getRootLogger()
  {
    return new Logger(org.apache.log4j.Logger.getRootLogger());
  }

  public boolean isEnabledFor(Level level)
  {
    return m_logger.isEnabledFor(level);
  }

  public boolean isDebugEnabled()
  {
    return m_logger.isDebugEnabled();
  }

  private void log(Level level, Object msg, Throwable t)
  {
    // A Throwable passed as the message, as in error(e), is moved into the throwable slot so its
    // stack trace is logged. Its message becomes the text, or its toString() when the message is
    // null.
    if (t == null && msg instanceof Throwable)
    {
      t = (Throwable) msg;
      msg = t.getMessage() != null ? t.getMessage() : t.toString();
    }
    m_logger.log(level, msg, t);
  }

  private void log(Level level, ResourceID id, Object[] args, Throwable t)
  {
    // The level check comes first so that bundle lookup and formatting are skipped at disabled
    // levels. args may be null and is passed to getMessage as it is.
    if (m_logger.isEnabledFor(level))
      m_logger.log(level, MessageBundle.getInstance(id.getBundleName()).getMessage(id, true, args), t);
  }

  public void debug(Object msg)
  {
    log(DEBUG, msg, null);
  }

  public void debug(Object msg, Throwable t)
  {
    log(DEBUG, msg, t);
  }

  public void info(Object msg)
  {
    log(INFO, msg, null);
  }

  public void info(ResourceID id)
  {
    log(INFO, id, null, null);
  }

  public void info(ResourceID id, Object[] args)
  {
    log(INFO, id, args, null);
  }

  public void warn(Object msg)
  {
    log(WARN, msg, null);
  }

  public void warn(Object msg, Throwable t)
  {
    log(WARN, msg, t);
  }

  public void warn(ResourceID id)
  {
    log(WARN, id, null, null);
  }

  public void warn(ResourceID id, Object[] args)
  {
    log(WARN, id, args, null);
  }

  public void error(Object msg)
  {
    log(ERROR, msg, null);
  }

  public void error(Object msg, Throwable t)
  {
    log(ERROR, msg, t);
  }

  public void error(ResourceID id)
  {
    log(ERROR, id, null, null);
  }

  public void error(ResourceID id, Object[] args)
  {
    log(ERROR, id, args, null);
  }

  public void error(ResourceID id, Throwable t)
  {
    log(ERROR, id, null, t);
  }

  public void error(ResourceID id, Object[] args, Throwable t)
  {
    log(ERROR, id, args, t);
  }
}
