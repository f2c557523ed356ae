/*
 * Wraps one log4j logger per class or name. The info, warn and error overloads pass a message id
 * and arguments to log, which checks the level and then calls format. format looks the id up in a
 * resource bundle that is loaded once and shared by every instance, and fills the pattern with
 * MessageFormat. When the bundle or the key is missing, the text is the id followed by the
 * arguments.
 */
package oracle.sysman.da.common;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Level;

/**
 * Logger: the Diagnostic Assistant's logging front end on log4j 1.x.
 * Constants.setupLogger configures log4j from config/da.properties; each message id
 * is a key of the bundle resources.oracle.sysman.da.DiagAssistMsg, formatted with
 * the caller's arguments.
 */
public class Logger {

    private static final String BUNDLE_NAME = "resources.oracle.sysman.da.DiagAssistMsg";
    /**
     * Loaded lazily by format and shared by all instances; format is static synchronized, so only
     * one thread touches it at a time.
     */
    private static ResourceBundle s_bundle = null;

    private final org.apache.log4j.Logger m_log;

    private Logger(org.apache.log4j.Logger log) {
        m_log = log;
    }

    public static Logger getInstance(Class cls) {
        return new Logger(org.apache.log4j.Logger.getLogger(cls));
    }

    public static Logger getLogger(String name) {
        return new Logger(org.apache.log4j.Logger.getLogger(name));
    }

    /**
     * True once log4j has an appender on its root logger.
     */
    public static boolean isLoggingConfigured() {
        // False until some appender has been added to the root logger, for example before log4j is
        // configured.
        return org.apache.log4j.Logger.getRootLogger().getAllAppenders().hasMoreElements();
    }

    public boolean isDebugEnabled() {
        return m_log.isDebugEnabled();
    }

    public void debug(String message) {
        m_log.debug(message);
    }

    public void info(String msgId, Object[] args)  { log(Level.INFO, msgId, args); }
    /**
     * The String overloads wrap the text as the only argument, so a pattern's {0} receives it.
     */
    public void info(String msgId, String text)    { log(Level.INFO, msgId, new Object[] {text}); }
    public void warn(String msgId, Object[] args)  { log(Level.WARN, msgId, args); }
    public void warn(String msgId, String text)    { log(Level.WARN, msgId, new Object[] {text}); }
    public void error(String msgId, Object[] args) { log(Level.ERROR, msgId, args); }
    public void error(String msgId, String text)   { log(Level.ERROR, msgId, new Object[] {text}); }

    private void log(Level level, String msgId, Object[] args) {
        // Checked first so that a disabled level skips the bundle lookup and the formatting.
        if (!m_log.isEnabledFor(level))
            return;
        m_log.log(level, format(msgId, args));
    }

    private static synchronized String format(String msgId, Object[] args) {
        String pattern = null;
        try {
            if (s_bundle == null)
                s_bundle = ResourceBundle.getBundle(BUNDLE_NAME);
            // A missing bundle or key throws MissingResourceException and ends in the fallback
            // below; if getBundle failed, s_bundle stays null and the next call tries again.
            pattern = s_bundle.getString(msgId);
        } catch (MissingResourceException e) {
            pattern = null;
        }
        if (pattern == null) {
            // Example: id "DIAGASSISTS_ERROR" with args {"x", 3} and no pattern gives
            // "DIAGASSISTS_ERROR x 3".
            StringBuffer sb = new StringBuffer(String.valueOf(msgId));
            for (int i = 0; args != null && i < args.length; i++)
                sb.append(' ').append(args[i]);
            return sb.toString();
        }
        // Null args become an empty array so that a pattern without placeholders still formats; a
        // placeholder with no matching argument is left as written.
        return MessageFormat.format(pattern, args == null ? new Object[0] : args);
    }
}
