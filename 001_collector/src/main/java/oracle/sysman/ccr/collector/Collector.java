package oracle.sysman.ccr.collector;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.cmd.Lifecycle;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.AgentConfig;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.common.network.JCEInitializationException;
import oracle.sysman.ccr.common.network.httplog.HTTPThreadLogger;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 *
 * This class is the main entry point of the collector command line.
 * 
 */
public class Collector {

  private final static String SILENT_QUALIFIER = "silent";
  private final static String CONNECT_QUALIFIER = "connect";
  private static Logger s_log = null;
  private static MessageBundle s_bundle = MessageBundle
      .getInstance("oracle.sysman.ccr.collector.Collector");
  private static Boolean m_bFailOnError = null;

  public final static int ERR_NO_ORACLE_HOME = 1;
  public final static int ERR_UNABLE_TO_TRACE = 2;
  public final static int ERR_COMMAND_PROCESSING = 3;
  public final static int UPDATES_AVAILABLE = 5;
  public final static int NON_MANDATORY_DOWNLOAD_FAILED = 6;
  public final static int LICENSE_DECLINED = 12;

  private static final String ENV_PERL5LIB = "PERL5LIB";

  private static boolean OCM_DISCONNECTED_MODE = false;

  // Grid Control specific attributes

  // GC or OCM
  public static final String XML_ATTR_AGENT_MODE = "AGENT_MODE"; 
  private static final String OCM = "OCM";
  private static final String GC = "GC";

  // set when the on_target qualifier is given
  private static boolean OCM_GRID_AGENT_REMOTE_MODE = false;

  public final static String ON_TARGET_LOCAL = "local";
  private static String OCM_GRID_AGENT_ON_TARGET = ON_TARGET_LOCAL;

  private static final String ON_TARGET_QUALIFIER = "on_target";
  // server home
  static String m_strOracleHome = null;
  // agent home
  static String m_strConfigHome = null;
  static String m_strCCRConfigHome = null;
  static HashMap s_hashQualifiers = new HashMap();
  static String m_strFullPath = null;
  static final int STDIN_READ_TIMEOUT = 2000; // milliseconds
  static boolean m_readAgentSeed = false;

  static Class collectorClass;

  // Check to make sure that the user has accepted the license agreement
  // before allowing the runtime to continue.
  // The agreement counts as accepted when ccr.agreement_signer is set.
  private static void checkForSignedLicenseAgreement() throws CCRException {
    String signer;
    UplinkHomeConfig conf = UplinkHomeConfig.getInstance();
    signer = conf.getProperty("ccr.agreement_signer");

    // A signer that is blank or whitespace-only counts as not accepted.
    if ((signer == null) || (signer.trim().length() == 0)) {
      throw new CCRException(
          "Unable to perform the requested operation.\n" + "The License Agreement has not been accepted.\n"
              + "Re-run \"" + "$ORACLE_HOME/ccr/bin/emCCR config"
              + "\" and accept the license agreement.");
    }
  }

  /**
   * Verify that the PERL5LIB environment variable is set.
   * 
   * @param argv the incoming command-line arguments
   * @throws CCRException if PERL5LIB is not set
   */
  private static void checkPERL5LIB(String argv[]) throws CCRException {
    // Reads a JVM system property named PERL5LIB, not the process environment.
    String perl5lib = System.getProperty(ENV_PERL5LIB);

    if (perl5lib == null || perl5lib.trim().equals("")) {
      StringBuffer sb = new StringBuffer();

      for (int i = 0; i < argv.length; i++) {
        if (i != 0) {
          sb.append(", ");
        }
        sb.append(argv[i]);
      }

      // No commands, or exactly the default "discover, collect, upload", is reported to the user
      // as "collect".
      if (sb.length() == 0 || sb.toString().equals("discover, collect, upload")) {
        sb = new StringBuffer("collect");
      }
      throw new CCRException(s_bundle.getMessage(CollectorMsgID.PERL5LIB_UNDEF, false,
          new String[] { sb.toString() }));
    }
  }

  /**
   * Turns the checked ClassNotFoundException into an Error so the lookup can sit inside a
   * synchronized expression with no throws clause.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public static void configLogging() {
    Logger.init(UplinkHomeConfig.getInstance().getProperties());

    s_log = Logger.getRootLogger();
  }

  private static void enableHTTPLog() {
    String strLogEnabled = UplinkHomeConfig.getInstance().getProperty("httpclient.log.enable");
    boolean bLogEnabled = "true".equals(strLogEnabled);

    if (bLogEnabled) {
      StringBuffer logHome =
          new StringBuffer(getConfigHome()).append(File.separator).append("ccr").append(File.separator)
              .append("log");
      HTTPThreadLogger.init(logHome.toString());
      HTTPThreadLogger.addThread();
    }
  }

  /*
   * Whether the collector should fail on encountering an error
   */
  public static boolean failOnError() {

    // Double-checked lazy init. The first call reads ccr.fail_on_error (default false), and every
    // later call returns that cached answer, even if the configuration changes afterwards.
    if (m_bFailOnError == null) {
      // The lock is the Collector class object, resolved once through classForName and then kept
      // in collectorClass.
      synchronized (collectorClass != null ? collectorClass : (collectorClass =
          classForName("oracle.sysman.ccr.collector.Collector"))) {
        if (m_bFailOnError == null) {
          boolean bFailError =
              UplinkHomeConfig.getInstance().getProperty("ccr.fail_on_error", false);
          String failOnError = "false";
          if (bFailError) {
            failOnError = "true";
          }
          m_bFailOnError = Boolean.valueOf(failOnError);
        }
      }
    }
    return m_bFailOnError.booleanValue();
  }

  public static String getCCRConfigHome() {
    if (m_strCCRConfigHome == null) {
      synchronized (collectorClass != null ? collectorClass : (collectorClass =
          classForName("oracle.sysman.ccr.collector.Collector"))) {
        if (m_strCCRConfigHome == null)
          m_strCCRConfigHome = System.getProperty("CCR_CONFIG_HOME");
      }
    }

    // Unlike getConfigHome, an unset CCR_CONFIG_HOME is not cached. Every call re-reads the
    // property and throws while it stays unset.
    if (m_strCCRConfigHome == null) {
      throw new RuntimeException(s_bundle.getMessage(CollectorMsgID.ORACLE_HOME_UNDEF, false));
    }

    return m_strCCRConfigHome;
  }

  /**
   * Return the location of the CCR root directory.
   * 
   * Uses the CCR_HOME system property when set, otherwise the ORACLE_HOME.
   */
  public static String getCCRRoot() {
    String ccrHome = System.getProperty("CCR_HOME");

    if (ccrHome == null) {
      ccrHome = getOracleHome();
    } else {

      /*
       * We only need the value without the trailing "/ccr" instead of a full
       * path to the ccr directory.
       */
      ccrHome = ccrHome.substring(0, ccrHome.length() - new String(File.separator + "ccr").length());
    }

    return ccrHome;
  }

  public static String getConfigHome() {
    if (m_strConfigHome == null) {
      synchronized (collectorClass != null ? collectorClass : (collectorClass =
          classForName("oracle.sysman.ccr.collector.Collector"))) {
        if (m_strConfigHome == null)
          m_strConfigHome = System.getProperty("ORACLE_CONFIG_HOME");
      }
    }

    // An unset ORACLE_CONFIG_HOME is cached as "" rather than null, so later calls never read the
    // property again. enableHTTPLog then builds a log path starting at the separator, e.g.
    // "/ccr/log".
    if (m_strConfigHome == null) {
      m_strConfigHome = "";
    }

    return m_strConfigHome;
  }

  public static String getFullPath() {
    if (m_strFullPath == null) {
      synchronized (collectorClass != null ? collectorClass : (collectorClass =
          classForName("oracle.sysman.ccr.collector.Collector"))) {
        if (m_strFullPath == null)
          m_strFullPath = System.getProperty("FULL_PATH");
      }
    }

    if (m_strFullPath == null) {
      m_strFullPath = "";
    }

    return m_strFullPath;
  }

  public static String getGridAgentOnTarget() {
    return OCM_GRID_AGENT_ON_TARGET;
  }

  public static String getOracleHome() {
    if (m_strOracleHome == null) {
      synchronized (collectorClass != null ? collectorClass : (collectorClass =
          classForName("oracle.sysman.ccr.collector.Collector"))) {
        if (m_strOracleHome == null)
          m_strOracleHome = System.getProperty("ORACLE_HOME");
      }
    }

    if (m_strOracleHome == null) {
      throw new RuntimeException(s_bundle.getMessage(CollectorMsgID.ORACLE_HOME_UNDEF, false));
    }
    return m_strOracleHome;
  }

  // Returns null if not present
  public static CommandQualifier getQualifier(String key) {
    return (CommandQualifier) s_hashQualifiers.get(key);
  }

  public static HashMap getQualifierMap() {
    // Return a clone so the caller can't modify the original map
    return (HashMap) s_hashQualifiers.clone();
  }

  private static boolean isApplicableForAgentMode(String applicableAgentMode, String agentMode) {
    if (applicableAgentMode != null) {
      StringTokenizer st = new StringTokenizer(applicableAgentMode, ",");

      while (st.hasMoreTokens()) {
        // Tokens are compared case-insensitively but not trimmed, so "GC, OCM" matches GC but not
        // OCM.
        if (st.nextToken().equalsIgnoreCase(agentMode))
          return true;
      }
    }
    // A null mode list applies to no mode.
    return false;
  }

  public static boolean isApplicableForGC(String applicableAgentMode) {
    return isApplicableForAgentMode(applicableAgentMode, GC);
  }

  public static boolean isApplicableForOcm(String applicableAgentMode) {
    return isApplicableForAgentMode(applicableAgentMode, OCM);
  }

  /*
   * Whether the collector is running in disconnected mode
   */
  public static boolean isDisconnected() {

    return UplinkHomeConfig.isDisconnected();
  }

  public static boolean isRemoteGridAgentMode() {
    return OCM_GRID_AGENT_REMOTE_MODE;
  }

  public static void logExceptionChainToStderr(CCRException e) {
    Throwable t = e;

    // Follows causes only through CCRExceptions. A non-CCR cause is printed, but its own causes
    // are not.
    while (t != null) {
      System.err.println(t.getMessage());
      // s_log is null if this runs before configLogging.
      if (s_log != null) {
        s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[] { t.getMessage() } );
      }

      if (t instanceof CCRException) {
        t = ((CCRException) t).getCause();
      } else {
        t = null;
      }
    }
  }

  public static void main(String argv[]) {
    int exitStatus = 0;

    // Must run first: it fills m_strOracleHome, which the next line reads. It also aborts with a
    // RuntimeException before any logging if ORACLE_HOME is unset.
    getOracleHome();
    // With ORACLE_HOME=/u01/oh this sets CCR_HOME=/u01/oh/ccr, so getCCRRoot() later yields
    // /u01/oh again.
    System.setProperty("CCR_HOME", m_strOracleHome + File.separator + "ccr");

    // Logging must be initialised before enableHTTPLog and before s_log is used unguarded below.
    configLogging();
    enableHTTPLog();

    // Qualifiers must be split out before setDisconnected, silentMode and setGridAgentOnTarget,
    // because all of them consult s_hashQualifiers.
    String cmds[] = parseCommandQualifiers(argv);
    String processedArgv = "";
    
    for (int i = 0; i < cmds.length; i++) {
      // Commands are joined with a trailing space, e.g. {"collect","upload"} becomes "collect
      // upload ", which is trimmed before endPing.
      processedArgv += (cmds[i] + " ");
    }
    
    setDisconnected();

    if (isDisconnected())
      OCMEndPoint.logConnectFailure();

    // Print out a nice banner only when not in SILENT mode.
    if (!silentMode()) {
      System.out.println(s_bundle.getMessage(CollectorMsgID.BANNER, false));
    }

    s_log.info(CollectorMsgID.BANNER);

    setGridAgentOnTarget();

    // Stays null if the PERL5LIB or license check fails, and that suppresses endPing.
    CommandDispatcher commandDispatcher = null;
    String reason = "";    
    try {
      checkPERL5LIB(cmds);
    } catch (CCRException e) {
      System.err.println(e.getMessage());
      if (s_log != null) {
        s_log.error(CollectorMsgID.EXIT_ERROR_WRAPPER, new String[] { e.getMessage() } );
      }
      reason = e.getMessage();      
      exitStatus = ERR_COMMAND_PROCESSING;
    }

    try {
      // Commands only run when the PERL5LIB check left exitStatus at 0.
      if (exitStatus == 0) {
        // Create uplink configuration writer for the local uplink home
        // This will be used by the commands.
        UplinkSystemConfigWriter.getInstance();

        checkForSignedLicenseAgreement();

        // Create subsystem dispatcher
        commandDispatcher = CommandDispatcher.getInstance();

        // get the list of commands provided on the command invocation
        commandDispatcher.addCommand(cmds);

        // execute the commands
        exitStatus = commandDispatcher.processRequests();
      }
    } catch (CCRException e) {
      logExceptionChainToStderr(e);
      // With the diagnostic qualifier the exit code is derived from the exception instead of the
      // fixed ERR_COMMAND_PROCESSING.
      if (qualifierSpecified("diagnostic")) {
        // use the CCR exception to figure out what has gone wrong
        exitStatus = DiagnosticCmd.getDiagExitCode(e);
      } else {
        exitStatus = ERR_COMMAND_PROCESSING;
      }
      reason = e.getMessage();
    } catch (JCEInitializationException e) {
      System.err.println(e.getMessage());
      exitStatus = ERR_COMMAND_PROCESSING;
      reason = e.getMessage();
    } catch (Throwable t) {
      // internal error
      System.err.println(t.getMessage());
      exitStatus = ERR_COMMAND_PROCESSING;
      reason = t.getMessage();        
    }
    // Pings only in connected mode, only once a dispatcher exists, and only when no internal
    // command was requested.
    if ( !isDisconnected() && commandDispatcher!=null && !commandDispatcher.hasInternalCommand()) {
      Lifecycle.endPing(processedArgv.trim(), reason, Hostname.getHostname(), m_strOracleHome, getConfigHome(),
             SecurityMgr.getInstance().getCustomerOrgId(), SecurityMgr.getInstance().getAuthenticationKeyString());
    }
    System.exit(exitStatus);
  }

  /**
   * Separate the commands and qualifiers form a single command invocation. The commands are passed
   * to the collector objects each of which performs the appropriate action. Qualifiers apply to
   * commands and can alter their behavior. If a request contains a qualifier the hashtable
   * 's_hashQualifiers' should have an entry with the qualifier name as the key.
   * 
   * @param argv The original command arguments
   * @return The processed arguments, i.e., qualifiers removed.
   * @see #main(String[])
   */
  private static String[] parseCommandQualifiers(String[] argv) {
    CommandQualifier cq;

    Vector cmds = new Vector(argv.length);

    for (int j = 0; j < argv.length; ++j) {
      if (CommandQualifier.isQualifier(argv[j])) {
        cq = new CommandQualifier(argv[j]);

        // A repeated qualifier name replaces the earlier entry, so the last occurrence wins.
        s_hashQualifiers.put(cq.getQualifierName(), cq);
      } else
        // Its a command
        cmds.add(argv[j]);
    }

    String[] cmds1 = new String[cmds.size()];
    cmds.copyInto(cmds1);

    return cmds1;
  }

  /**
   * Check to see if a qualifier, specified on the command line was specified.
   * 
   * @param qualifierName The name of the qualifier. One of the qualifiers provided in this Java
   *        class as strings.
   * @return True if the qualifier was specified on the command line as an argument to the
   *         Collector, false otherwise.
   */
  public static boolean qualifierSpecified(String qualifierName) {
    return s_hashQualifiers.containsKey(qualifierName);
  }

  public static void setDisconnected() {
    // Only ever switches to connected. This happens when the config is already connected or the
    // connect qualifier overrides a disconnected config.
    if (!UplinkHomeConfig.isDisconnected() || qualifierSpecified(CONNECT_QUALIFIER))
      UplinkHomeConfig.setConnected();

  }

  private static void setGridAgentOnTarget() {
    CommandQualifier onTarget = getQualifier(ON_TARGET_QUALIFIER);

    if (onTarget != null) {
      // Remote mode is set whenever on_target is given, even when its value is "local".
      OCM_GRID_AGENT_ON_TARGET = onTarget.getQualifierValue();
      OCM_GRID_AGENT_REMOTE_MODE = true;
    }
  }

  /**
   * Check if the SILENT qualifier was provided when collector was invoked.
   */
  public static boolean silentMode() {
    return qualifierSpecified(SILENT_QUALIFIER);
  }

  static class ReadAgentSeed implements Runnable {

    public ReadAgentSeed() {
    }

    /*
     * Reads a "name=seed" line from stdin and stores the seed in the agent configuration.
     */
    public void run() {

      try {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(System.in));

        s_log.debug("Reading agent see from stdin");

        // Only the first line is read. Everything after the first '=' is kept, so "a=b=c" stores
        // "b=c".
        String agentSeed = bufferedReader.readLine();
        if (agentSeed != null) {
          int idx = agentSeed.indexOf("=");
          if (idx != -1) {
            // A line ending in '=' sets no seed and leaves m_readAgentSeed false.
            if (agentSeed.length() > idx + 1) {
              m_readAgentSeed = true;
              agentSeed = agentSeed.substring(idx + 1);
              AgentConfig.setAgentSeed(agentSeed);
              s_log.debug("Read agent seed");
            }
          }
        }
      } catch (IOException ioe) {
        // Read failures are only logged, and m_readAgentSeed stays false.
        s_log.debug("Error reading agent seed: " + ioe.getMessage());
      }
    }
  }

}
