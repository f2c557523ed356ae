package oracle.sysman.da.common;

/**
 * Message ids of the Diagnostic Assistant's log messages: keys of the bundle
 * resources.oracle.sysman.da.DiagAssistMsg.
 */
public class DiagAssistMsgID {
    public static final String ERROR = "DIAGASSISTS_ERROR";
    public static final String WARN = "DIAGASSISTS_WARN";
    public static final String INFO = "DIAGASSISTS_INFO";
    public static final String DIAGASSISTS_ERR_FILE_IO = "DIAGASSISTS_ERR_FILE_IO";
}
