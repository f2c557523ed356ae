package oracle.sysman.da.common;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.Pattern;

import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.utils.OsUtils;

import org.apache.log4j.PropertyConfigurator;

/**
 * 
 * Shared constants and small utility functions.
 * 
 */ 
public class Constants  {    
    /* Stuff for testing to help with debugging */
    public static String DEBUG="off"; 
    /**
     * DEBUG is static, so switching it on or off through any instance changes it for every
     * instance and subclass.
     */
    public void setDebugOn(){ DEBUG="on";}
    public void setDebugOff(){ DEBUG="off";}
    /**
     * Prints only when DEBUG is exactly "on"; the comparison is case-sensitive.
     */
    public void Debug(String str){ if( DEBUG.equals("on") ) { System.out.println("DEBUG:> "+str) ; }}
    
    /* For Links, and Messages */
    public final int LINK=0;
    /**
     * These codes are instance fields, not static, so they are reached through an instance or a
     * subclass such as DaRecordPlayer.
     */
    public final int ERROR=1;
    public final int SYSMSG=2;
    public final int ENTITY=3;
    public final int TAGS=4;
    
    /* User Interface Types */
    public final String UI_TYPE_COMMAND_LINE="command_line"; 
    public final String UI_TYPE_COMMAND_CLI="command_cli"; 
    public final String UI_TYPE_WEB="web"; 
    public final String UI_TYPE_METRIC="metric"; 
    public final String UI_TYPE_BATCH="batch"; 
    public final String UI_TYPE_EM_SWB="em_swb";
    
    // Product Stacks
    public final int PF_NO_PRODUCT=0;
    public final int PF_APPLICATION_SERVER=2;
    public final int PF_APPLICATIONS=1;
    public final int PF_BUSINESS_UNITS=22;
    public final int PF_CRM_ON_DEMAND=31;
    public final int PF_COLLABORATION=4;
    public final int PF_DATABASE=3;
    public final int PF_EBUSINESS=29;
    public final int PF_ENTERPRISE_MANAGER=5;
    public final int PF_FUSION=23;
    public final int PF_JD_EDWARDS=26;
    public final int PF_LINUX=34;
    public final int PF_MYSQL=32;
    public final int PF_NON_BUGDB=24;
    public final int PF_OPEN_OFFICE=33;
    public final int PF_DRARIREX=27;
    public final int PF_SIEBEL_CRM=30;
    public final int PF_VALUE_CHAIN=28;
    
    // Page Size
    public static int PAGE_SIZE=40;
    public static int WINDOWS_PAGE_SIZE=24; // For cmd prompt size.
    public static int WINDOWS_CLEAR_PAGE_SIZE=4;
    /* For properties */
    public static PropertiesManager propertiesManager = null;
    
    /*
     * Resource bundle names
     */
    public final String ERROR_MSG_RESOURCE_NAME = "resources.oracle.sysman.da.ErrorMsg";
    public final String PROPERTIES_RESOURCE_NAME = "resources.oracle.sysman.da.DiagAssistMsg";
    
    
    /**
     * Log level given as the LOG_LEVEL system property.
     */
    public static final String LOG_LEVEL_ARG=System.getProperty("LOG_LEVEL");
    
    public static final int WEB_SERVER_PORT = 8989;
    public static final int SOCKET_SERVER_PORT = 8888;
    
    /**
     * Application Name Identifier
     */
    public static final String APP_NAME = "DA";
    /**
     * Application Version
     */
    public static final String APP_VERSION = "1.6.0";
    
    /**
     * File Type Identifiers
     */
    public static final String FILE_TYPE = "file";
    public static final String DIR_TYPE  = "dir";

    // Install Directory
    public static final String DA_HOME = getDaHome();
    /**
     * Null when the DA_OUTPUT system property is unset; string concatenation then puts the literal
     * text "null" at the start of every path built from it.
     */
    public static final String DA_OUTPUT = System.getProperty("DA_OUTPUT");

    // Oracle Wallet directory
    public final String DA_WALLET_PATH = DA_OUTPUT + File.separator + "config" + File.separator;
    
    // Properties Files
    public final String DA_PROPERTIES_FILE = new StringBuffer()
    				.append("config").append(File.separator)
    				.append("da.properties").toString();
    
    /**
     * Unlike the da.properties and session paths, this one is anchored at DA_OUTPUT; the others
     * resolve against the working directory.
     */
    public final String USER_PROPERTIES_FILE = new StringBuffer()
    				.append(DA_OUTPUT).append(File.separator)
    				.append("config").append(File.separator)
    				.append("user.properties").toString();
    
    public final String SESSION_PROPERTIES_FILE = new StringBuffer()
    				.append("config").append(File.separator)
    				.append("session.properties").toString();

    public final String BATCH_PROPERTIES_FILE = new StringBuffer()
    				.append("qa").append(File.separator)
    				.append("qa.env").toString();
    
    public final String REQUIRED_PROPERTIES = new StringBuffer()
    				.append("config").append(File.separator)
    				.append("required_setup_properties.ini").toString();
    
    /**
     * Log Files
     */
    public static final String ASR_LOG_FILE = new StringBuffer()
    				.append(DA_OUTPUT).append(File.separator)
    				.append("asr").append(File.separator)
    				.append("da_asr.log").toString();
    
    
    // Collection Log: for Loading data
    public static final String DA_COLLECTION_LOG = new StringBuffer().append(DA_OUTPUT)
    			.append(File.separator).append("da_collection.log").toString();
    
    // XML files for converting generated data into HTML for the Web
    public static final String DA_OUTPUT_XSL = new StringBuffer().append(Constants.getDaHome())
    			.append(File.separator).append("menus").append(File.separator)
    			.append("output.xsl").toString();
    
    /**
     * Calls getDaHome again instead of reading DA_HOME, so the path follows the working
     * directory's canonical path.
     */
    public final String DA_MENUS_XSL = new StringBuffer().append(Constants.getDaHome())
    			.append(File.separator).append("menus").append(File.separator)
    			.append("menus.xsl").toString();
    
    public static final String DA_OUTPUT_CSS = new StringBuffer().append(Constants.getDaHome())
    			.append(File.separator).append("menus").append(File.separator)
    			.append("da.css").toString();
    
    /**
     * User
     */
    public static final String OS_USER = System.getProperty("user.name");
        
    // This is the default prompt
    public static String DA_CLI_PROMPT = "daCli> ";
    public final String PROMPT_TEXT = "Make Selection ";
    public final String CONTINUE_PROMPT_TEXT = "Please hit return to continue ";
    
    // Menu Controls
    public final String QUIT_MENU_OF_MENUS = "q";
    public final String EXIT = "e";
    
      
	// Matches an Oracle version number inside a longer text.
	public static final Pattern ORACLE_VERSION_INLONGTEXT_PATTERN = Pattern.compile("\\b(?:[0-9]{1,2}\\.){4}[0-9]{1,2}\\b");
	
	/**
	 * RFC1123 regex pattern match for a hostname.
	 */
	public static final String HOSTNAME_PATTERN = "^([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])(\\.([a-zA-Z0-9]|[a-zA-Z0-9][a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9]))*$";
	
	/**
	 *  These don't need to change for the life of this runtime
	 */
	public static final String OS_NAME = System.getProperty("os.name").toLowerCase();

    // operating system
    public static final boolean isWindowsXP = OS_NAME.indexOf("win") >= 0;
    /**
     * OS_NAME is already lowercased, so each substring here must be lowercase to match.
     */
    public static final boolean isAix       = OS_NAME.indexOf("aix") >= 0;
    public static final boolean isHpUx      = OS_NAME.indexOf("hp-ux") >= 0;
    public static final boolean isIrix      = OS_NAME.indexOf("irix") >= 0;
    /**
     * "linux" already contains "nix", so any name containing "nix" counts, including "unix" names.
     */
    public static final boolean isLinux     = OS_NAME.indexOf("nix") >= 0 || OS_NAME.indexOf("linux") >= 0;
    public static final boolean isMac       = OS_NAME.indexOf("mac") >= 0;
    public static final boolean isMacX      = OS_NAME.indexOf("mac os x") >= 0;
    public static final boolean isSolaris   = OS_NAME.indexOf("solaris") >= 0;
    public static final boolean isSunOs     = OS_NAME.indexOf("sunos") >= 0;
    public static final boolean isTru64     = OS_NAME.indexOf("osf1") >= 0;

    /**
     * Only isMacX counts here; a name that matches isMac without "mac os x" is not treated as
     * Unix.
     */
    public static final boolean isUnix      = ( isAix || isHpUx || isIrix || isLinux || isMacX || isSolaris || isSunOs || isTru64);

    /**
     * OS_NAME is declared above this line, so isWindows7 sees it set during static initialisation.
     * Declared below, it would still be null, and the check would quietly return false.
     */
    public static final boolean isWindows      = ( isWindowsXP || isWindows7());

    public static final String OS_VERSION = System.getProperty("os.version");
    public static final String OS_ARCH = System.getProperty("os.arch");
    
	/** 
	 *  CP: Class Path
	 *  FS: File Separator
	 *  JAVA_VERSION: Java Version
	 */
	public static final String JAVA_VERSION = System.getProperty("java.version");
	public static final String JAVA_HOME = System.getProperty("java.home");

	public static final String FS = System.getProperty("file.separator");
	public static final String CP = System.getProperty("java.class.path"); 
    
    /**
     * function: isWindows7
     * @return boolean
     * Determine if using Windows 7		 Windows 2008 R2
     * Found the following
     * 	- 6.0 Windows Vista			Windows Server 2008
     * 	- 6.1 Windows 7				Windows Server 2008 R2
     */
    public static final boolean isWindows7() {
    	String version = System.getProperty("os.version");
    	// Both the exact lowercased name "windows 7" and version "6.1" must match.
    	return "windows 7".equals(Constants.OS_NAME) && "6.1".equals(version);

    }
    
    /**
     * getDaHome()
     * Returns the canonical path of the current working directory,
     * or an empty string if it cannot be resolved.
     * @return String
     */
    public static String getDaHome() {

			String da_home = "";
	        // "." resolves against the JVM working directory, so the result depends on where the
	        // process was started.
	        File file = new File(".");
			try {
					da_home =  file.getCanonicalPath();
			} catch (IOException e) {
				// On failure the method logs the error and returns the empty string.
				slog("ERROR: Contants "+e);
			}
			return da_home;
    } // end getDaHome
	
    /** 
	 * Utility function to implement a logging wrapper
	 */
	private static final Logger logger = Logger.getInstance(Constants.class);
	public static void slog(final String message) {
		// Output goes to standard output unless the logger reports debug enabled and logging is
		// configured; both must hold.
		if (logger.isDebugEnabled()) {
			if (Logger.isLoggingConfigured()) {
				logger.debug(message);
				return;
			}
		}
    	System.out.println(message);       
	}
    
    
	public static void setupLogger(Logger log) {
		// Passing null lets the LOG_LEVEL system property or da.properties decide the level.
		setupLogger(log,null);
	}
	
    /**
     * setupLogger: will use log4j.
     * 
     * @see Logger
     */
    public static void setupLogger(Logger log, String level) {
		Properties logProperties = null;
		
		String commandline_levels = "";
		
		String properties_filename = "./config/da.properties";
		// The path is relative to the working directory. The appender file in these properties is
		// then replaced, so the rolling log always goes to DA_OUTPUT/log/diagnostic_assistant.log.
		logProperties = OsUtils.getPropertiesFile(properties_filename);
		// Override the default as config/da.properties
		logProperties.setProperty("log4j.appender.Rolling.File",Constants.DA_OUTPUT+File.separator+"log"+File.separator+"diagnostic_assistant.log");
		
		/*
		 * Set the logging level
		 */
		if( level != null && !"OFF".equals(level) ) {
	    	// Precedence: an explicit level other than OFF wins, then the LOG_LEVEL system
	    	// property, then da.properties.
	    	System.out.println("Contstants.setupLogger(): [level="+level+"] You must know what your doing! ");
		} else if( LOG_LEVEL_ARG==null || "OFF".equals(LOG_LEVEL_ARG) || "null".equals(LOG_LEVEL_ARG) ) {
	    	// commandline_levels is always the empty string here, so this test is false and the
	    	// level comes from the LOG_LEVEL entry of da.properties.
	    	if( commandline_levels == null || "null".equals(commandline_levels) ) {
	    		level = "OFF";
	    	} else {
	    		level = (String) logProperties.get("LOG_LEVEL");
	    	}
		} else {

			// Any LOG_LEVEL value other than OFF or the text "null" is used as given.
			level = LOG_LEVEL_ARG;

		}
		
		/*
		 * Replacing the rootCategory value with the chosen level
		 * if one exists.
		 */
		if( level==null || "OFF".equals(level) || "off".equals(level) ) {
			// "OFF" and "off" still keep FATAL messages going to the Rolling appender. Other
			// casings such as "Off" are passed through unchanged.
			logProperties.put("log4j.rootCategory", "FATAL,Rolling");
		} else {
			// The whole rootCategory value is replaced, so any appender has to be part of the
			// level text itself, as in "DEBUG,Rolling".
			logProperties.put("log4j.rootCategory", level );
		}
		
		
        // Configuration failures are swallowed, so this method never throws from here and the
        // earlier log4j setup stays in effect.
        try {
    		PropertyConfigurator.configure(logProperties);
        }
        catch (Exception e) {
        }
    }
    
} // end Constants
