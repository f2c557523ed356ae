/*
 * Keeps the diagnostic tool's runtime picture in one lazily created shared instance. That picture
 * is the operating system environment captured by running a shell command, the host and product
 * details derived from it, and several properties files read into cached Properties objects.
 * getInstance builds the instance and runs discoverEnvironment, whose loadAllEnvHash merges OS
 * variables, then getDaEnvSettings (which also sets product family, homes, OCM targets and Exadata
 * flags on this object), then user properties, later layers overwriting earlier ones. getProperty
 * resolves a key from user properties, then DA properties, then dynamic properties, then the
 * wallet or the in-memory session wallet. The add, append and delete methods rewrite a whole
 * properties file and write only when exactly one line was replaced, appended or removed.
 */
package oracle.sysman.da.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DaAdminUtils;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.discover.DaDiscovery;
import oracle.sysman.da.security.DaSSH;
import oracle.sysman.da.security.DaWallet;
import oracle.sysman.da.security.SshException;
import oracle.sysman.da.utils.CollectionUtils;
import oracle.sysman.da.utils.OsUtils;
import oracle.sysman.da.utils.Stopwatch;
import oracle.sysman.da.utils.StringUtils;
import oracle.sysman.da.utils.XmlUtils;
import oracle.sysman.da.utils.ZipUtils;

import org.w3c.dom.Document;

/*
 * Holds the DA environment, the property files and the session settings.
 */
public class PropertiesManager extends Constants {
    
    /**
     * Shared by every instance; the constructor hands it to setupLogger, and the static
     * LoadProperties, replaceEnvVariables and getHostIpAddress log through it too.
     */
    private final static Logger logger = Logger.getInstance(PropertiesManager.class);
    /**
     * Filled on the first getInstance call and returned unchanged afterwards; a PropertiesManager
     * built directly with new does not become this instance.
     */
    private static PropertiesManager instance = null;
    /**
     * Result of the last getDaOutputDiskUsage measurement; null until then, so the no-argument
     * call measures once and then reuses it.
     */
    private Hashtable diskUsage      = null;
    private ArrayList        list;
    /**
     * Cached copies of the user, session, batch and DA properties files. Each stays null until its
     * getter loads the file; the user and DA getters also reload when their cache is empty, while
     * the session and batch getters treat an empty cache as loaded.
     */
    private Properties       userProperties = null;
    private Properties       sessionProperties = null;
    private Properties       batchProperties   = null;
    private Properties       daProperties   = null;
    /**
     * Setup and platform flags. The detection methods below (getDaEnvSettings, isDatabase,
     * isExaData, isExaLogic, isHyperionSystem, getIsEmAgent) set them when they find a match, and
     * the matching is* getters then answer from the flag without probing again.
     */
    private boolean          isRdaSetup = false;
    private boolean          isOcmSetup = false;
    private boolean          unusedFlag = false;
    private boolean          adrSetup   = false;
    private boolean          databaseSystem  = false;
    private boolean          exadataSystem   = false;
    private boolean          exalogicSystem  = false;
    private boolean          hyperionSystem  = false;
    private boolean          emAgent    = false;
    private String           wlHome     = "";
    private String           mwHome     = "";
    /**
     * Full path of the adrci executable; assigned only by isAdrSetup when the computed file
     * exists, otherwise it stays null.
     */
    private String           adrExeCmd;
    /**
     * Empty means no ADR base has been found yet; getAdrBase runs initAdrBase again while it is
     * empty, up to MAX_AdrBaseAttempts times.
     */
    private String           adrBase    = "";
    /**
     * Returned as is by getAdrHome when non-empty; only setAdrHome writes it, because getAdrHome
     * computes into a local variable of the same name.
     */
    private String           adrHome    = "";
    /**
     * Caps retries in getAdrBase: after five calls that each ran initAdrBase without finding a
     * base, later calls return the empty value without searching.
     */
    private final int        MAX_AdrBaseAttempts = 5;
    /**
     * Compared with PF_DATABASE and PF_APPLICATION_SERVER to choose the paths used for ADR, SID
     * and domain lookups; getDaEnvSettings sets it from the PRODUCT_FAMILY variable, falling back
     * to PF_NO_PRODUCT.
     */
    protected int            productFamily = PF_NO_PRODUCT;   //2=WEBLOGIC, 3=DATABASE
    private String           productHome   = "";
    /**
     * Counts the initAdrBase runs made by getAdrBase while the base was still empty.
     */
    private int              adrBaseAttempts = 0;
    private String           oracle_home  = "";
    /**
     * Records the ORACLE_HOME that getDaEnvSettings last read from the environment.
     */
    private String           lastOracleHome  = "";
    private String           oracleSid    = "";
    private String           twoTask      = "";
    private String           rdaHome      = "";
    private String           ccrHome      = "";
    /**
     * Cached WebLogic domain directories; a non-empty list short-circuits getDomainDirList. The
     * server list methods read this field directly rather than loading it.
     */
    private List             domainDirList   = new ArrayList (); 
    private List             domainNamesList = new ArrayList (); 
    private String           unusedText     = "";
    /**
     * Switch names found by getIbSwitchNameList; once non-empty it is returned without running the
     * remote command again.
     */
    private List             ibSwitchNameList  = new ArrayList (); 
    /**
     * Set by addTargetsToUserProperties to the targets file it used, or to empty when none was
     * found; getDaEnvSettings publishes it as OCM_XML_OUTPUT.
     */
    private String           targetsXmlPath    = "";
    private String           debug        = "off";
    private final  String    prompt       = "> ";
    /**
     * Produces a twelve-digit stamp running from year down to minute; used once in the constructor
     * for the session key date.
     */
    private DateFormat       dateFormat   = new SimpleDateFormat ("yyyyMMddHHmm");
    private String           sessionKeyDate      = "";
    /**
     * Set by setSESSION_SECURITY_TOKEN to DAKEY= followed by hex digits of a random key.
     */
    private String           sessionSecurityToken = "";
    private String           uiType       = "command_menu";
    /**
     * Merged map of OS variables, DA environment settings and user properties, built by
     * loadAllEnvHash and used by tokenReplace for the all_env type.
     */
    private Hashtable        allEnvHash = null; 
    /**
     * Result of the last getDaEnvSettings build; the no-argument getter reuses it only when it
     * holds at least five entries.
     */
    private Hashtable        daEnvSettings = null; 
    /**
     * Raw lines of the environment dump, each expected as name=value; only the no-argument
     * getOsEnvVariables stores into it.
     */
    private String []        osEnvVariables = null; 
    /**
     * In-memory store for secrets while the user property use_wallet is not true; getProperty and
     * getWalletProperties read it in that case instead of DaWallet.
     */
    private Hashtable        sessionWallet  = new Hashtable(); 
    /**
     * Read once from the DISCOVERY system property; when non-empty, getOsEnvVariables builds its
     * shell command from the path returned by DaDiscovery.
     */
    private String           discoveryMode = System.getProperty("DISCOVERY"); 
    /**
     * Captured at construction; setLanguage changes the JVM default locale but leaves this field
     * as it was.
     */
    private Locale           locale        = Locale.getDefault();
    /**
     * Message bundle read by getTranslatedError; loaded in discoverEnvironment for the default
     * locale and replaced by setLanguage.
     */
    private ResourceBundle   resourceBundle   = null;
    private ResourceBundle   fallbackBundle   = null;
    /**
     * Resolves keys that are not in the user or DA properties; reached through
     * getDynamicProperties from getProperty, getRequiredSystemValues and getCommandProperties.
     */
    private DynamicProperties dynamicProperties   = new  DynamicProperties ();


/**
 * The first call constructs the instance and runs discoverEnvironment at once. That dumps the OS
 * environment, computes the DA settings, may append OCM targets to the user properties file, and
 * loads the message bundle. Every later call returns that same object.
 */
public static PropertiesManager getInstance () { 
    if (instance == null) { 
        instance = new PropertiesManager();
        Stopwatch timer = new Stopwatch ( );  
        timer.start();  
        instance.discoverEnvironment("");
    }
    return instance;
}

/**
 * The session key date and security token are fixed here, once per object. Discovery is not run,
 * so only getInstance yields a fully populated instance.
 */
public PropertiesManager() { 
    this.setupLogger(logger);

    setSESSION_KEY_DATE(dateFormat.format(new java.util.Date()));
    setSESSION_SECURITY_TOKEN();

}

    public void setDatabaseSystem(boolean databaseSystem) {
        this.databaseSystem = databaseSystem;
    }

    public boolean isDatabaseSystem() {
        return databaseSystem;
    }
    
    public void setExadataSystem(boolean exadataSystem) {
        this.exadataSystem = exadataSystem;
    }

    /**
     * Answers from the stored flag only; isExaData also probes /etc/hosts.
     */
    public boolean isExadataSystem() {
        return exadataSystem;
    }

    public void setEmAgent(boolean emAgent) {
        this.emAgent = emAgent;
    }

    public boolean isEmAgent() {
        return emAgent;
    }

    public void setExalogicSystem(boolean exalogic) {
        this.exalogicSystem = exalogic;
    }

    public boolean isExalogicSystem() {
        return exalogicSystem;
    }

    public void setOracle_home(String oracle_home)
  {
    this.oracle_home = oracle_home;
  }

  public String getOracle_home()
  {
    return oracle_home;
  }
  
      
  public void setIsRdaSetup (boolean isRdaSetup) {
      this.isRdaSetup = isRdaSetup;
  }

  public boolean isIsRdaSetup() {
        return isRdaSetup;
  }

  public void setRDA_HOME (String rdaHome) {
        this.rdaHome = rdaHome;
  }

  public String getRDA_HOME () {
        return rdaHome;
  }

  public void setCCR_HOME (String ccrHome) {
        this.ccrHome = ccrHome;
  }

  public String getCCR_HOME () {
        return ccrHome;
  }
  
    
   /**
    * Replacing the map drops any values added through addToSessionWallet so far; later additions
    * go into the new map.
    */
   public void setSessionWallet(Hashtable sessionWallet) {
        this.sessionWallet = sessionWallet;
   }
   
   public void addToSessionWallet(String key, String value) {
       sessionWallet.put(key, value);
   }
   
   /**
    * Returns null when the key is absent. getProperty passes that null straight back when the
    * wallet is not in use, and getRequiredSystemValues treats null as missing.
    */
   public String getSessionWallet(String key) {
       return (String)sessionWallet.get(key); 
   }
   
   public Hashtable getSessionWallet () {
      return sessionWallet; 
   }
   
   /**
    * The first use runs a full loadAllEnvHash, which stores its result in the field, so later
    * calls return the cached map until reloadEnvHash is called.
    */
   public Hashtable getAllEnvHash() {
       if (allEnvHash == null)  
          setAllEnvHash(loadAllEnvHash ( false ));
       return allEnvHash;
   }

    public void setAllEnvHash(Hashtable allEnvHash) {
        this.allEnvHash = allEnvHash;
    }

    /**
     * Rebuilds the DA settings part of the merged map. The OS variable dump and the user
     * properties are taken from their caches when present, because loadAllEnvHash requests them
     * without reload.
     */
    public void reloadEnvHash ( ) {
        allEnvHash = loadAllEnvHash ( true );
    }
    

    public void setMwHome(String mwHome) {
        this.mwHome = mwHome;
    }

    public String getMwHome() {
        return mwHome;
    }

    public void setWlHome(String wlHome) {
        this.wlHome = wlHome;
    }

    public String getWlHome() {
        return wlHome;
    }


  public void setUI_TYPE (String uiType) {
        this.uiType = uiType;
  }

  public String getUI_TYPE () {
        return uiType;
    }
     
  public void setSESSION_KEY_DATE (String sessionKeyDate) {
      this.sessionKeyDate = sessionKeyDate;
  }
  
  public String getSESSION_KEY_DATE() {
      return sessionKeyDate; 
  }
       
   public void setTargetsXmlPath (String targetsXmlPath) {
       this.targetsXmlPath = targetsXmlPath;
    }

    public String getTargetsXmlPath() {
        return targetsXmlPath; 
    }    
 
  public void setORACLE_SID(String oracleSid) {
       this.oracleSid = oracleSid;
    }

    public String getORACLE_SID() {
        return oracleSid;
    }
    
  public void setTWO_TASK(String twoTask) {
       this.twoTask = twoTask;
    }

    public String getTWO_TASK() {
        return twoTask;
    }

    public void setDEBUG (String debug) {
       this.debug = debug;
    }

    public String getDEBUG() {
        return debug;
    }
    
    public void setProductHome (String productHome) {
       this.productHome = productHome;
    }

    public String getProductHome() {
        return productHome;
    }
    
    /**
     * Works out where adrci should live and reports whether that file exists. A true adrSetup flag
     * returns true at once; otherwise the path is recomputed on each call, because success sets
     * adrExeCmd but not the flag. EM agent: the parent of RDA_HOME plus bin/adrci, so /a/agent/rda
     * gives /a/agent/bin/adrci. Database: ORACLE_HOME/bin/adrci. Application server with WL_HOME
     * set: WL_HOME/server/adr/adrci. Any other case leaves the path empty (.exe on Windows), which
     * does not exist, so the result is false.
     */
    public  boolean isAdrSetup ( ) { 
       boolean isAdrSetup = getIsAdrSetup(); 
 
       if (!isAdrSetup) { 
           String adrExe = ""; 
              
              Debug ("PRODUCT_FAMILY is " + productFamily + "~");
              Debug ("WL_HOME is " + wlHome + "~");
              Debug ("MW_HOME is " + mwHome + "~");
              
              // Checked before the product family, so an agent install uses the RDA-relative path
              // even for the database family.
              if (getIsEmAgent ( )) { 
                   String rdaParent = new File (getRDA_HOME()).getParent( );
                   adrExe   = rdaParent + File.separator + "bin" + File.separator + "adrci";
                   
              } else { 
              
                  if (PF_DATABASE == productFamily) 
                      adrExe   = getOracle_home() + File.separator + "bin" + File.separator + "adrci";
                      
                  else if ((PF_APPLICATION_SERVER == productFamily)  && 
                     (!"".equals (wlHome))) { 
                      adrExe   = wlHome + File.separator + "server" + File.separator +"adr" 
                              + File.separator + "adrci";
                  }
              } 
              // Windows executables carry the .exe extension, and the existence check below needs
              // the full file name.
              if (isWindows)       { 
                  adrExe   += ".exe"; 
                  String win_fix =  adrExe.replaceAll("\\\\", "\\\\\\\\");
              } 
            
              Debug ("AdrExe is " + adrExe);
              
              File f = new File (adrExe);
                  
              if  (! f.exists ()) { 
                     isAdrSetup = false;
              } else { 
                     setAdrExeCmd( adrExe );  
                     isAdrSetup = true;
              }
       }
       return isAdrSetup;
    }
    
    public void setIsAdrSetup (boolean adrSetup) {
        this.adrSetup = adrSetup;
    }

    public boolean getIsAdrSetup() {
        return adrSetup;
    }

    public void setIsOcmSetup (boolean isOcmSetup) {
        this.isOcmSetup = isOcmSetup;
    }

    public boolean getIsOcmSetup() {
        return isOcmSetup;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }

    public ArrayList getList() {
        return list;
    }    
    
 /**
  * Sets the JVM-wide default locale, then reloads the message bundle for it. The locale field is
  * not updated, so getLocale keeps returning the earlier value.
  */
 public void setLanguage (String lang, String country ) { 
      Locale.setDefault(new Locale (lang, country));   
      this.resourceBundle = ResourceBundle.getBundle("resources.oracle.sysman.da.ErrorMsg", Locale.getDefault());			 
  }
  
  public void setLocale (Locale defaultLocale ) {  
      this.locale = defaultLocale;
  }

    public Locale getLocale() {
        return locale;
    }

    public void setResourceBundle(ResourceBundle resourceBundle) {
         this.resourceBundle = resourceBundle;
    }

    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }

    public void setDomainDirList(List domainDirList) {
        this.domainDirList = domainDirList;
    }

    /**
     * Reads domain-registry.xml under MW_HOME directly. The attribute text of each domain element,
     * with the domain.location= prefix removed, becomes a directory path:
     * domain.location=/u/domains/d1 gives /u/domains/d1. A cached non-empty list is returned
     * first. With MW_HOME empty the field is returned untouched, and an unreadable registry stores
     * an empty list.
     */
    public List getDomainDirListOLD( ) {
        String domainRegistry   = "";
        List myArray       = new ArrayList ( );
          
        if (domainDirList != null &&
               (domainDirList.size() >= 1))        
            return domainDirList;   
        
        if (!"".equals (mwHome)) {
            domainRegistry   = mwHome + File.separator + "domain-registry.xml";
            if (new File (domainRegistry).canRead()) { 
                myArray = XmlUtils.getElementAttributes (domainRegistry, "domain");
                for (int i = 0; i < myArray.size (); i++) {
                     myArray.set (i, ((String)myArray.get (i)).replaceAll ("domain.location=", ""));
                }
            }
            setDomainDirList(myArray); 
        }  
        return domainDirList;
    }

    
  /**
   * Returns the cached list when it has entries. Otherwise it asks WlsDomainObj for the domains
   * under MW_HOME and stores the answer, so an empty answer is asked for again on the next call.
   */
  public List getDomainDirList( ) {
        List  myArray       = new ArrayList ( );
          
        if (domainDirList != null &&
               (domainDirList.size() >= 1))        
            return domainDirList;   
        
        WlsDomainObj d = new WlsDomainObj();
        setDomainDirList(d.getDomainDirList (getMwHome()));
            
        return domainDirList;
    }

    /**
     * Works only from the already cached domainDirList, so getDomainDirList must have run first;
     * with no cached domains the result is an empty list. WlsDomainObj.filterDomainDirList picks
     * the domains for domainName, and their server paths are copied into a new list.
     */
    public List getWlsServerDirList(String domainName) {
        List        myArray       = new ArrayList ( );
        WlsDomainObj   d         = new WlsDomainObj(); 
        List           filteredDomainDirList = new ArrayList( );        
        int            i = 0;
          
        if (domainDirList == null ||
                (domainDirList.size() == 0))        
            return myArray;
        
        filteredDomainDirList = d.filterDomainDirList (domainDirList, domainName);
        List templist = d.getServerNames (filteredDomainDirList);
        List tempDirList = d.getServerPaths (filteredDomainDirList);

        for (i=0; i < tempDirList.size () ; i++) 
                 myArray.add(tempDirList.get(i));
                 
        return myArray;
    }

    /**
     * Same domain filtering as getWlsServerDirList, but returns the server names of the matching
     * domains instead of their paths.
     */
    public List getWlsServerNameList (String domainName) {
        List           myArray       = new ArrayList ( );
        WlsDomainObj   d             = new WlsDomainObj(); 
        List           filteredDomainDirList = new ArrayList( );        
        int            i = 0;
        
        if (domainDirList == null ||
                (domainDirList.size() == 0))        
            return myArray;
        
        filteredDomainDirList = d.filterDomainDirList (domainDirList, domainName);
        List  templist = d.getServerNames (filteredDomainDirList);

        for (i=0; i < templist.size () ; i++) 
                 myArray.add(templist.get(i));
                 
        return myArray;
    }
    
   /**
    * Nothing in this class adds to the field, so the names come from WlsDomainObj for MW_HOME on
    * each call and are not stored.
    */
   public List getDomainNamesList() {
        List  myArray       = new ArrayList ( );
          
        if (domainNamesList != null &&
              (domainNamesList.size() >= 1))        
            return domainNamesList;   
        
        WlsDomainObj d = new WlsDomainObj();
        return d.getDomainNamesList (getMwHome());
    }
 
    /**
     * Runs ibprintswitch.pl on the local host over SSH as root, using the password from the
     * DA.root_password property, and writes the output to ibswitchFile under DA_OUTPUT. SSH and
     * file errors are only logged, and parsing then goes ahead with whatever that file holds. The
     * result is stored; an empty result lets the next call run the command again.
     */
    public List getIbSwitchNameList() {
        if (ibSwitchNameList != null && (ibSwitchNameList.size() >= 1))        
            return ibSwitchNameList;   
            
        DaSSH daSsh = new DaSSH();
        String rootName = "root";
        String passwordAlias = "DA.root_password";
        String password = propertiesManager.getProperty (passwordAlias);  
        Exception e       = null; 
        String hostname = getHostName();  //current machine
        // For a local host named node1.dom the suffix is .dom. A name without a dot, or an empty
        // name after a failed lookup in getHostName, gives an empty suffix.
        int dotAt = hostname.indexOf (".");
        // domain part of the current machine, appended to switch names without one
        String suffix = (dotAt >= 0) ? hostname.substring(dotAt, hostname.length()) : "";
        String ibswitch = "/usr/sbin/ibprintswitch.pl -l";
        String outputfile = DA_OUTPUT + File.separator + "ibswitchFile";
        
        try { 
             DaSSH s = new DaSSH(rootName, password, hostname);
             s.executeSshCommand (hostname, ibswitch, outputfile );
        } catch (SshException _e) {
            logger.error(DiagAssistMsgID.ERROR, 
            new Object[] { "ERROR running DaSSH Connect: " + _e.getMessage () + " with stack: "
            + (_e.getStackTrace())[0].getMethodName( )});
        }
        catch (IOException ie) {
            System.err.println ("ERROR Writing to File: " + ie.getMessage () + " with stack: "
            + ie.getStackTrace()[0].getMethodName( ));
        }
   
        ArrayList linesList   = new ArrayList ( ); 
        ibSwitchNameList = new ArrayList ( ); 
        List lines = OsUtils.readFileLines (outputfile);
        // Matches the shortest run of word characters, then sw-ib and one digit, then everything
        // up to and including the next whitespace character. In a line holding "zsw-ib3" up, the
        // match is zsw-ib3" plus a space, which trimming and quote removal turn into zsw-ib3, and
        // then zsw-ib3.dom. A token at the very end of a line, with no whitespace after it, is not
        // matched.
        String regex = "\\w*?sw-ib\\d{1}.*?\\s";
        for (int i=0; i < lines.size() ; i++) {
            String line = (String)lines.get(i);
            Pattern p = Pattern.compile(regex); 
            Matcher m = p.matcher(line); 
            while (m.find()) {
                String cell = m.group();
                cell = cell.trim();
                cell = cell.replaceAll("\"", "");
                if (cell.indexOf(".") < 0) { //hostname only
                    cell += suffix;
                }
                ibSwitchNameList.add(cell);
            }
                                 
        }
        
        return ibSwitchNameList;
    }

    /**
     * Hex digits are not zero-padded, so each key character adds one to four digits (character
     * 0x0a adds a, 0x7f adds 7f) and the token length varies. The constructor calls this; calling
     * it again replaces the token.
     */
    public void setSESSION_SECURITY_TOKEN() {
        Exception e = null;
        char[] myKey = DaWallet.generateRandomKey (16);
        StringBuffer buf = new StringBuffer();
        for (int i=0; i < myKey.length; i++) {  
           buf.append(Integer.toHexString ((int) myKey[i]));
        }
        sessionSecurityToken = "DAKEY=" + buf;
    }
    
    public String getSESSION_SECURITY_TOKEN() {
        return sessionSecurityToken;
    }


    public void setAdrBase(String adrBase) {
        this.adrBase = adrBase;
    }

    public void setAdrHome(String adrHome) {
        this.adrHome = adrHome;
    }
    
    /**
     * Fills adrBase according to the product family. For the database family, the trimmed first
     * line of ORACLE_HOME/log/diag/adrci_dir.mif is used when that directory is readable,
     * otherwise the base is cleared. For the application-server family, each domain in
     * MW_HOME/domain-registry.xml is visited in turn. Every entry under the domain's servers
     * directory is tried as entry/adr, and the first readable one wins; if none is readable the
     * base is left as it was. Other families, or an empty MW_HOME, clear the base.
     */
    public void initAdrBase (  ) {
        String myAdrBase     = "";
        String adrCommand    = "";
        String adr_ProductType = "";
        String diag_common     = "";
        String emg_product_path = "";  
        
        String serversSuffix   = File.separator +  "servers" + File.separator; 
        if (PF_DATABASE == productFamily) 
        {
            diag_common  = getOracle_home() + File.separator + "log" + File.separator 
                    + "diag" + File.separator + "adrci_dir.mif";
            // The value is taken as a directory path; its absolute form is stored only when that
            // directory can be read.
            myAdrBase = (OsUtils.readFileLine (diag_common, 1)).trim().toString();
            
            File f = new File (myAdrBase);
            if  (f.canRead()) {
                this.setAdrBase(f.getAbsolutePath());
            }  else { 
                this.setAdrBase ("");   
            }
        } 
        else if (PF_APPLICATION_SERVER == productFamily)   
        {
          if (!"".equals (mwHome)) {
            String domainRegistry   = mwHome + File.separator + "domain-registry.xml";
            List myArray = XmlUtils.getElementAttributes (domainRegistry, "domain");
                for (int domainNum = 0; domainNum < myArray.size (); domainNum++) {
                     String domainPath = ((String)myArray.get (domainNum)).replaceAll ("domain.location=", "");
                     ArrayList adrCommandsList = OsUtils.getFileList (domainPath + serversSuffix, "*", false, true, false, true);
                     for (int x=0; x < adrCommandsList.size(); x++) {
                    emg_product_path = (String)adrCommandsList.get(x) 
                     + File.separator + "adr"; 
                     
                    logger.debug("Attempting to read directory" + 
                      emg_product_path);  
                    File f = new File (emg_product_path);
                    if  (f.canRead()) {
                        Debug ("Was able to read! Found an adr base: " + emg_product_path);
                        myAdrBase = emg_product_path.toString();
                        this.setAdrBase(f.getAbsolutePath());
                        // Stops scanning this domain's servers at the first readable adr
                        // directory. The check after the loop then ends the domain loop, so the
                        // first domain in registry order wins.
                        break;
                    }
                     }
                     if (!"".equals (myAdrBase)) {
                         break;
                     }
                }
          } else {
             logger.debug("Unable to determine the ADR base because MW_HOME is not set properly.");      
             this.setAdrBase ("");   
          }
        }
        else 
        {
            logger.debug("Unable to determine the ADR base.");      
            this.setAdrBase ("");   
        }            
        
        Debug ("myAdrBase after is:" + myAdrBase);
    }

    /**
     * With no base found, calls one to five each run initAdrBase and count an attempt; the sixth
     * and later calls return the empty base at once. A found base is returned without further
     * searching. A base shorter than two characters right after initAdrBase is reported as empty
     * by that call.
     */
    public String getAdrBase() {
      
      if (((adrBase == null) || ("".equals (adrBase))) && 
            (this.adrBaseAttempts <  MAX_AdrBaseAttempts )) { 
         initAdrBase ( );
         this.adrBaseAttempts++;
            if ((adrBase == null) || (adrBase.length() < 2)) {             
         return "";
      }
    }
   
      return adrBase; 
  }


    /**
     * Lists ADR homes as relative paths that start at diag. The base's diag subdirectory must be
     * readable. Each directory matching .*metadata$ under it becomes a home: metadata is removed,
     * the text is cut at the first diag, and the trailing separator is dropped. So
     * /b/diag/rdbms/db1/db1/metadata becomes diag/rdbms/db1/db1. The list is empty when the base
     * is empty or unreadable, or when no metadata directory is found.
     */
    public List getAdrHomes ( ) {
        
       Exception e             = null;
                
       List adrHomeList   = new ArrayList ();
       
       // Each getAdrBase call made while no base is known counts as one of its five attempts.
       if (getAdrBase() != "") {
            String otherBase = getAdrBase() + File.separator + "diag";
            File adrBaseDir = new File (otherBase); 
                                  
            if (adrBaseDir == null || !adrBaseDir.canRead ()) { 
                logger.warn(DiagAssistMsgID.WARN, 
                    new Object[] { "Error: Cannot read directory under: " + getAdrBase() });
                  Debug ( "Error: Cannot read adr_base()/diag directory under: " + getAdrBase());
              return adrHomeList;   
            }
    
            String diagAdrBase = adrBaseDir.getAbsolutePath();
            Debug ("USING: " + diagAdrBase);
    
            List rawPathList =  ZipUtils.getDirList (diagAdrBase, ".*metadata$", true);
            if (rawPathList != null) {
                Debug("array not null with size: " + rawPathList.size());
                for (int i=0; i < rawPathList.size(); i++) {
                  Debug("MATCHED: " + rawPathList.get(i));
                  
                  // Every occurrence of metadata in the path is removed, and the cut keeps the
                  // text from the first diag onward. A base path that itself contains diag
                  // therefore shortens the result accordingly.
                  String adrHome    = ((String)rawPathList.get(i)).replaceAll("metadata", "");
                  String tmpAdrHome = adrHome.substring(adrHome.indexOf("diag"));
                  tmpAdrHome    = tmpAdrHome.substring (0, tmpAdrHome.length() -1);                 
                  // Off Unix each backslash is doubled, so diag\rdbms\db1\db1 becomes
                  // diag\\rdbms\\db1\\db1. getAdrHome reverses this, and getAdrHomeDetails reads
                  // that layout.
                  if (isUnix)  {
                     adrHomeList.add (tmpAdrHome);
                  } else { 
                      adrHomeList.add ( tmpAdrHome.replaceAll("\\\\", "\\\\\\\\"));
                  }
           
                } // end for
            } else { 
                 logger.warn(DiagAssistMsgID.WARN, 
                new Object[] { "ERROR: no files found named metadata under adrBase: " + getAdrBase() });
            } 
        }
        return adrHomeList;
    }
    
    /**
     * Returns the first home whose path contains sid, compared case-sensitively. Sid db1 matches
     * diag/rdbms/db1/db1, but also diag/rdbms/db10/db10 if that one is listed first. An empty
     * string is returned for a null or empty sid, or when nothing matches.
     */
    public String getAdrHomes ( String sid ) {
        String sid_name     = "";
        String adrHome = "";
        String tempAdrHome    = "NOT_FOUND";  
        
        List adrHomeList   = getAdrHomes ();
        
        if (sid != null && sid.length() >= 1) 
             sid_name     = sid;
        else
           return "";  
       
        for (int i = 0; (i < adrHomeList.size()); i++) {
                tempAdrHome = (String)adrHomeList.get(i);
                if (tempAdrHome.indexOf (sid_name) >= 0){
                    return tempAdrHome;
                }
        }
        return adrHome;
    }
    
    /**
     * A non-empty adrHome field is returned at once. Otherwise the homes from getAdrHomes are
     * searched for a lowercase match word: ORACLE_SID or else TWO_TASK for the database family,
     * adminserver for the application-server family, and UNKNOWN otherwise. UNKNOWN, or an empty
     * SID and TWO_TASK, never matches, so the first home is used. The result is returned but not
     * stored, and is NOT_FOUND when there are no homes at all.
     */
    public String getAdrHome () {
        List adrHomeList;
       
        if (StringUtils.notEmpty(adrHome))
            return adrHome;        
        
        adrHomeList = getAdrHomes ();
        
        String sid_name     = "";
        String tempAdrHome  = ""; 
        String adrHome = "NOT_FOUND"; 
        Debug("\n\nadrBase is: " + getAdrBase());
        Debug("\n\nadrHomeList is: " + adrHomeList);
        Debug("\n\nOracle sid is " + getORACLE_SID());
        
        if (PF_DATABASE == productFamily) {
            if (StringUtils.notEmpty(getORACLE_SID()))
                sid_name     = getORACLE_SID ().toLowerCase ();
            else if (StringUtils.notEmpty(getTWO_TASK()))
                sid_name     = getTWO_TASK ().toLowerCase ();
        }
        else if (PF_APPLICATION_SERVER == productFamily) 
            sid_name     = "adminserver";   // matched against the lower-cased path
        else
            sid_name     = "UNKNOWN";   
                
        for (int i = 0; (i < adrHomeList.size()) && (adrHome.equals ("NOT_FOUND")); i++) {
        
            tempAdrHome = adrHomeList.get(i).toString();
            Debug ("Current value of tempAdrHome: " +tempAdrHome );
            // The match must start after position 0. Homes begin with diag, so a real SID always
            // sits later in the path, while an empty match word gives index 0 and never matches.
            if (tempAdrHome.toLowerCase().indexOf(sid_name) > 0) { 
                Debug ("Found a match: " +tempAdrHome );
                adrHome = tempAdrHome; 
                // The regex finds two backslashes and writes one, undoing the doubling that
                // getAdrHomes applies on Windows.
                adrHome = adrHome.replaceAll("\\\\\\\\", "\\\\");
                
            } 
        }

        // Without a match the first listed home is used, so the choice then depends on the listing
        // order.
        if (adrHome.equals ("NOT_FOUND")) {
            Debug("Resorting to using first value, as SID could not be found.");
            if(adrHomeList.size() > 0) {
                adrHome = adrHomeList.get(0).toString();
                adrHome = adrHome.replaceAll("\\\\\\\\", "\\\\");
            } else logger.debug("Could not set Adr Home, adrHomeList size not > 0 ");
        }

        Debug ("adrHome is now: " + adrHome);
        
        return adrHome;
    }
    
    // splits an adr home path into product type, product id and instance id
    public Map getAdrHomeDetails (String adrHome)  {
      // A null home, or one shorter than four characters, is first resolved from ORACLE_SID or
      // else TWO_TASK through getAdrHomes(sid). The path is split on slash or backslash. Four
      // parts, as in diag/rdbms/db1/db1, give rdbms, db1 and db1. Longer splits read fields 2, 4
      // and 6, where the names sit when each separator is doubled and an empty field falls between
      // the two backslashes. Any other count leaves the map empty.
      Map adrDetails = new Hashtable();
      
      if (adrHome == null || (adrHome.length() < 4))  {
         Debug ("update home if sid, for adr_home " + adrHome);
         if (StringUtils.notEmpty(getORACLE_SID()))
             adrHome  = getAdrHomes (getORACLE_SID());
         else if (StringUtils.notEmpty(getTWO_TASK()))
             adrHome  = getAdrHomes (getTWO_TASK());
         Debug ("Found adr_home " + adrHome);
      }    
       if (adrHome == null)  
           return adrDetails;
           
       String []envVals   = OsUtils.SplitData (adrHome, "[/\\\\]");
       
       if (envVals.length == 4) { 
          adrDetails.put("product_type", envVals[1]);
          adrDetails.put("product_id",   envVals[2]);
          adrDetails.put("instance_id",  envVals[3]);
       } else if (envVals.length > 4) {      
          adrDetails.put("product_type", envVals[2]);
          adrDetails.put("product_id",   envVals[4]);
          adrDetails.put("instance_id",  envVals[6]);
       }
       return adrDetails;
    }
  
    /**
     * True only for a non-empty value stored under the trimmed key in the DaWallet instance. The
     * wallet is consulted whether or not use_wallet is set, so callers check isWalletUsed first.
     */
    public boolean isInWallet (String key) { 
         boolean isInWallet = false;
         DaWallet instance       = DaWallet.getInstance();
         String val = instance.getProperty (key.trim());
         if ((val != null) && (val.length() > 0)) isInWallet = true;
         Debug ("### isInWallet looking for:" + key + " Found: " + isInWallet);
         return isInWallet;
    }
     
    /**
     * Chooses the directory in this order: the DA_OUTPUT constant, the DA_OUTPUT environment
     * variable, the DA.output_directory property, then output under the DA home. A directory that
     * is not writable is created with mkdirs. If that fails, which includes a directory that
     * exists but cannot be written, a message goes to slog and the result is empty. A
     * DA.output_directory that is present but empty is still chosen, and then fails this check.
     */
    public String getOutputDirectory() {
      String output    = "";
      String outputDir = "";
      
      if (StringUtils.notEmpty(DA_OUTPUT))
          outputDir = DA_OUTPUT;
      
      // check DA_OUTPUT env
      else if (StringUtils.notEmpty(getOsEnvVarValue("DA_OUTPUT")))
                outputDir = getOsEnvVarValue("DA_OUTPUT");
        
      else if (getDaProperty("DA.output_directory") != null)
          outputDir   =  getDaProperty("DA.output_directory");
      
      else
          //default
          outputDir   =  getDaHome() + File.separator + "output";
          
      File f = new File (outputDir);
            if (!f.canWrite()) { 
                if (!f.mkdirs()) {
                    slog("Permissions error, cant create directory: " + outputDir);
                    return "";
                }
        }
        
      return outputDir;
    }
    
    /**
     * True when the directory is already writable or mkdirs created it. A path that exists but is
     * not writable gives false, because mkdirs creates nothing there.
     */
    public static boolean mkDir(String directoryName) {
        boolean created = false;
        int maxTries = 0;
        File f = new File (directoryName);
        if (f.canWrite()) { 
            created = true;
        } else {
            created = f.mkdirs();
        }
        return created; 
    }
    
    public Properties getUserProperties()  {
        return getUserProperties( false);
    }
    
    /**
     * Returns the cache unless it is null, empty or reload is true; otherwise loads the file and
     * stores the result. When loading throws, the error is logged and null is returned while the
     * field keeps its previous value, so callers that read the field afterwards see the old cache.
     */
    public Properties getUserProperties(boolean reload)  {
        Properties userProperties = null; 
        if (this.userProperties != null && 
           (this.userProperties.size( ) != 0)  
           && reload == false)  {
               Debug ("Returning already loaded version: userProperties");
               userProperties = this.userProperties;
        } else {
            try {  
                Debug ("### getUserProperties() reload: " + reload);
                // a new output directory starts with a user properties file of one comment line,
                // which addUserProperty needs to write its first property
                OsUtils.touchFile(USER_PROPERTIES_FILE, "# Diagnostic Assistant user properties" + System.getProperty("line.separator"));
                userProperties = LoadProperties(USER_PROPERTIES_FILE);
                Debug ("getUsProperties() setting this.userProperties: " + userProperties.size( ));
                setUserProperties(userProperties); 
                
             } catch (Exception e) { 
                 logger.error(DiagAssistMsgID.ERROR, 
                   new Object[] { "ERROR: Exception reading file: "
                   + USER_PROPERTIES_FILE +": " + e.getMessage () + " with stack: "
                   + (e.getStackTrace())[0].getMethodName( )});
             } 
             Debug (" DUMPS THEM ALL with System.getUserProperties().list(System.out)");
         }
         return userProperties;
     }
    
    public Properties getSessionProperties()  {
        return getSessionProperties( false);
    }
    
    /**
     * Unlike the user and DA getters, an empty cached object counts as loaded, and no file is
     * created first. A load that throws is logged, returns null and leaves the field as it was.
     */
    public Properties getSessionProperties(boolean reload)  {
        Properties sessionProperties = null; 
        if (this.sessionProperties != null && reload == false)  {
             sessionProperties = this.sessionProperties;
        } else {
            try {  
                sessionProperties = LoadProperties(SESSION_PROPERTIES_FILE); 
                this.sessionProperties = sessionProperties;
             } catch (Exception e) { 
                logger.error(DiagAssistMsgID.ERROR, 
                 new Object[] { "ERROR: Exception reading file: "
                  + SESSION_PROPERTIES_FILE +": " + e.getMessage () + " with stack: "
                  + (e.getStackTrace())[0].getMethodName( )});
             } 
         }
        return sessionProperties;
     }
    
    public Properties getBatchProperties()  {
        return getBatchProperties( false);
    }
    
    /**
     * Loads through OsUtils.LoadProperties, which declares IOException, rather than through this
     * class's LoadProperties. Only IOException is caught, and an empty cached object counts as
     * loaded.
     */
    public Properties getBatchProperties(boolean reload)  {
        Properties batchProperties = null; 
        if (this.batchProperties != null && reload == false)  {
             batchProperties = this.batchProperties;
        } else {
            try {  
                batchProperties   = OsUtils.LoadProperties(BATCH_PROPERTIES_FILE); 
                this.batchProperties = batchProperties;
             } catch (IOException e) { 
                logger.error(DiagAssistMsgID.ERROR, 
                 new Object[] { "ERROR: IOException reading file: "
                  + BATCH_PROPERTIES_FILE +": " + e.getMessage () + " with stack: "
                  + (e.getStackTrace())[0].getMethodName( )});
             } 
         }
        return batchProperties;
     }
    public void setDaProperties(Properties daProperties) {  
        this.daProperties = daProperties;  
    }
    
    public void setUserProperties(Properties userProperties) {  
        this.userProperties = userProperties;  
    }

    public Properties getDaProperties()  {
        return getDaProperties( false);
    }
    
    /**
     * Same caching rule as getUserProperties, but the DA file is not created first. A missing file
     * falls back to a class-path resource of that name, and when neither exists the resulting
     * exception is logged and null is returned.
     */
    public Properties getDaProperties(boolean reload)  {
        Properties daProperties = null; 
        if (this.daProperties != null && 
           (this.daProperties.size( ) != 0)  
           && reload == false)  {
               Debug ("Returning already loaded version: daProperties");
               daProperties = this.daProperties;
        } else {
            Debug ("### getDaProperties() reload: " + reload+ " daProperties: " );
            try {  
                daProperties = LoadProperties(DA_PROPERTIES_FILE);
                Debug ("getDaProperties() setting this.DaProperties: " + daProperties.size( ));
                setDaProperties(daProperties); 
                
             } catch (Exception e) { 
                 logger.error(DiagAssistMsgID.ERROR, 
                   new Object[] { "ERROR: Exception reading file: "
                   + DA_PROPERTIES_FILE +": " + e.getMessage () + " with stack: "
                   + (e.getStackTrace())[0].getMethodName( )});
             } 
             Debug (" DUMPS THEM ALL with System.getDaProperties().list(System.out)");
         }
         return daProperties;
     }
     
    
    /*
     *  DESC: loads the required properties file into PropertiesObj entries.
     *        Each line holds ten '|' separated fields:
     *         application | command match | em property | property name |
     *         da property | prompt type | user prompt | property default |
     *         storage type | em version
     */
    public ArrayList getRequiredProperties ( ) {
     
        // Lines with ten fields become PropertiesObj entries in file order, for example
        // rda|run_module=ADR|p|q|DA.rda.port|text|Port:|1|da|v. Lines of zero or one character are
        // skipped silently; other field counts are logged and skipped. A missing or unreadable
        // file is logged and yields an empty list. RandomAccessFile.readLine maps each byte to one
        // character, so non-ASCII text in the file is not decoded as UTF-8.
        String str = "";
        String fileName = null;
        RandomAccessFile raf = null;
        BufferedReader in = null;
        ArrayList requiredProperties = new ArrayList ( );
        try { 
            raf = new RandomAccessFile (REQUIRED_PROPERTIES, "r");
            while ((str = raf.readLine()) != null) {
                PropertiesObj propertyObj = new PropertiesObj ( );
                String []envVals   = OsUtils.SplitData (str, "[|]");
                
                if (envVals.length == 10) { 
                   propertyObj.setApplicationName (envVals[0]); 
                   propertyObj.setCommandMatch (envVals[1]); 
                   propertyObj.setEmPropertyName (envVals[2]); 
                   propertyObj.setPropertyName (envVals[3]); 
                   propertyObj.setDaPropertyName (envVals[4]); 
                   propertyObj.setPromptType (envVals[5]); 
                   propertyObj.setUserPrompt (envVals[6]); 
                   propertyObj.setPropertyDefault (envVals[7]); 
                   propertyObj.setStorageType (envVals[8]); 
                   propertyObj.setEmVersion (envVals[9]); 
                   requiredProperties.add (propertyObj);
                } else if (str != null && str.length () > 1) {
                    logger.warn(DiagAssistMsgID.WARN, 
                    new Object[] { "WARNING: Wrong number of fields for line: "
                                   + str + " fields.length=" + envVals.length 
                    });
                }
            } // end while
            raf.close();
        } catch ( FileNotFoundException e) { 
            logger.error(DiagAssistMsgID.ERROR, 
            new Object[] { "File: " + REQUIRED_PROPERTIES + " not found." + e.toString() 
            });
        } catch ( IOException e) { 
                logger.error(DiagAssistMsgID.ERROR, 
            new Object[] { "IOException accessing File: " + REQUIRED_PROPERTIES + " not found." + e.toString() 
            });
        } finally { 
            try {
                  if ( raf != null ) {
                     raf.close();
                  }
            } catch ( IOException e) {
              logger.error(DiagAssistMsgID.ERROR, 
                new Object[] { "Finally Unable to close raf" });
            } 
        }
        return requiredProperties;
    }
 
    /*
     *  DESC: same as above, filtered by application name and command
     */
    public ArrayList getRequiredProperties (String applicationName, String commandType) {
        
        // An rda row whose command match starts with run_module= is kept when commandType contains
        // the module name, whatever applicationName is, so run_module=ADR matches ADR or ADR_DIAG.
        // Every other row needs applicationName and commandType to equal its first two fields
        // exactly, case included.
        String str = "";
        String fileName = null;
        RandomAccessFile raf = null;
        BufferedReader in = null;
        ArrayList requiredProperties = new ArrayList ( );
        String rdaComamnd = ""; 
        
        try { 
            raf = new RandomAccessFile (REQUIRED_PROPERTIES, "r");
            
            while ((str = raf.readLine()) != null) {
                PropertiesObj propertyObj = new PropertiesObj ( );
                String []envVals   = OsUtils.SplitData (str, "[|]");
                
                if (envVals.length == 10) { 
                   propertyObj.setApplicationName (envVals[0]); 
                   propertyObj.setCommandMatch (envVals[1]); 
                   propertyObj.setEmPropertyName (envVals[2]); 
                   propertyObj.setPropertyName (envVals[3]); 
                   propertyObj.setDaPropertyName (envVals[4]); 
                   propertyObj.setPromptType (envVals[5]); 
                   propertyObj.setUserPrompt (envVals[6]); 
                   propertyObj.setPropertyDefault (envVals[7]); 
                   propertyObj.setStorageType (envVals[8]); 
                   propertyObj.setEmVersion (envVals[9]); 
                   
                   // Computed for every row but consulted only for rda module rows.
                   rdaComamnd = envVals[1].replaceAll("run_module=", ""); 
                   
                   if ("rda".equals(envVals[0]) && envVals[1].startsWith("run_module=")) { 
                       // rda modules match when the command contains the module name
                       if (commandType.indexOf (rdaComamnd) >= 0) { 
                              requiredProperties.add (propertyObj);
                       } 
                    } else 
                       // otherwise application and command must match exactly
                       if ( applicationName.equals ( envVals[0]) && (commandType.equals (envVals[1])))
                           requiredProperties.add (propertyObj);
                    
                                                   
                }else if (str != null && str.length () > 1) {
                    logger.warn(DiagAssistMsgID.WARN, 
                    new Object[] { "WARNING: Wrong number of fields for line: "
                                   + str + " fields.length=" + envVals.length 
                    });
                }
                
            } // end while
            raf.close();
         } catch ( FileNotFoundException e) { 
            logger.error(DiagAssistMsgID.ERROR, 
            new Object[] { "File: " + REQUIRED_PROPERTIES + " not found." + e.toString() 
            });
            
        } catch ( IOException e) { 
                logger.error(DiagAssistMsgID.ERROR, 
            new Object[] { "IOException accessing File: " + REQUIRED_PROPERTIES + " not found." + e.toString() 
            });
            
        } finally { 
            try {
                  if ( raf != null ) {
                     raf.close();
                  }
            } catch ( IOException e) {
                logger.error(DiagAssistMsgID.ERROR, 
                    new Object[] { "Finally Unable to close raf" });
            } 
        }
        return requiredProperties;
    }
  
            
    public String getProperty (String key) {
       return getProperty (key, false);
    }
    
    /**
     * The first value StringUtils.notEmpty accepts from the user, DA or dynamic lookup is
     * returned. After that, when use_wallet is true, the DaWallet value is returned, or null if
     * there is none. Otherwise the session wallet value is returned, which may also be null.
     * reload forces the user and DA files to be read again before their lookups.
     */
    public String getProperty (String key, boolean reload) {
        String val          = "";    
        String retVal       = "";    
        String userKey      = "";    
        String daKey       = "";    
        
        Debug ( "### getProperty() KEY: " + key);
        
        // user properties first
        retVal = getUserProperty(key, reload);
        if (StringUtils.notEmpty(retVal)){  
            Debug ( "### getProperty().getUserProperty KEY: " + retVal);
            return retVal;
        }
        
        // then DA properties
        retVal = getDaProperty(key, reload);
        if (StringUtils.notEmpty(retVal)){ 
            Debug ( "### getProperty().getDaProperty KEY: " + retVal);
            return retVal;
        }
        // and now try using DYNAMIC.XXX
        retVal = getDynamicProperties (key);
        if (StringUtils.notEmpty(retVal)){  
            Debug ( "### getProperty().getDynamicProperties KEY: " + retVal); 
            return retVal;
        }
        
        val = "";
        boolean walletUsed = isWalletUsed();
        Debug ( "### getProperty() IS WALLET USED: " + walletUsed);
        if (walletUsed) {
            DaWallet instance       = DaWallet.getInstance();
            val = instance.getProperty(key);
            if (val != null) return val;
        } else 
           return getSessionWallet(key);
       return null;  
    }
    
    /**
     * Removes the entry from the DaWallet store only; the properties files and the session wallet
     * are not touched.
     */
    public void deleteDaPropFromWallet (String name) {
      DaWallet instance  = DaWallet.getInstance();
      instance.removeProperty(name);
      return;      
    }
    
    private String getDaProperty (String key){
        return getDaProperty (key, false);
    }
    
    /**
     * With a cache present and no reload, the cached DA properties answer. Otherwise
     * getDaProperties(true) re-reads the file and refreshes the cache first. Values come from
     * Hashtable.get, so defaults attached by LoadProperties are not consulted.
     */
    private String getDaProperty (String key, boolean reload){
        String val     = "";    
        Properties retVals = null;
        
        Debug ( "### getDaProperty() KEY: " + key);
        
        if ((daProperties != null) && !reload) { 
             Debug ( "### getDaProperty() else Value: " + (String)daProperties.get(key) );
           return (String)daProperties.get(key);
        
        } else {    
            retVals = getDaProperties(true);
            Debug ( "### getDaProperty() if Value: " + (String)retVals.get(key) );
            return (String)retVals.get(key);
        }
    }
    private String getUserProperty (String key){
        return getUserProperty (key, false);
    }
    
    /**
     * Same lookup rule as getDaProperty, applied to the user properties cache and file.
     */
    private String getUserProperty (String key, boolean reload){
        String val     = "";    
        Properties retVals = null;
        
        Debug ( "### getUserProperty() KEY: " + key);
        
        if ((userProperties != null) && !reload) { 
            Debug ( "### getUserProperty() else Value: " + (String)userProperties.get(key) );
           return (String)userProperties.get(key);
        
        } else {    
            retVals = getUserProperties(true);
            Debug ( "### getUserProperty() if Value: " + (String)retVals.get(key) );
            return (String)retVals.get(key);
        }
    }
    
    
    /*
     *    DESC: replaces or appends a name=value line in the DA properties file.
     */
    public boolean addDaProperty (String name, String value) {
        // Every line beginning with name= or name = (no leading spaces) becomes name=value; if
        // none matched, the pair is appended. The file is written only when it had at least one
        // line, exactly one line was replaced or appended, and the process is not an EM agent. An
        // empty file or two matching lines therefore leave it unchanged and return false. Example:
        // a file holding x=1 and y=2, with name y and value 3, becomes x=1 and y=3.
        boolean isCreated    = false; 
        
        String line           = "";
        
        RandomAccessFile raf = null;
        BufferedReader in    = null;
        StringBuffer tempBuf = new StringBuffer ("");
        String newLine = System.getProperty("line.separator");
        int    linesRead = 0;
        int    linesWritten = 0;
        
        
         try { 
            raf = new RandomAccessFile(DA_PROPERTIES_FILE, "r");
         
            while ((line = raf.readLine()) != null) {
                linesRead++;
                 // Testing for name followed by = keeps a key from matching longer keys: name a
                 // matches a=1 but not ab=1.
                 if (line.startsWith(name + "=") || (line.startsWith(name + " =")))  {
                   linesWritten++;
                   tempBuf.append(name + "=" + value + newLine);
                 } else 
                   tempBuf.append(line + newLine);
            } 
            // name, value doesnt exist yet, append.
            if (linesWritten == 0) { 
                    // The cached DA properties receive the new pair here, before the write below
                    // and whether or not that write happens. A replaced line reaches the cache
                    // only on the next reload.
                    tempBuf.append(name + "=" + value + newLine); 
                    Properties retVals = getDaProperties (false);
                    retVals.put(name, value);
                    setDaProperties (retVals);
                    linesWritten++;
            }
                
            raf.close();   
        } catch ( FileNotFoundException e) { 
           logger.error(DiagAssistMsgID.ERROR, 
             new Object[] { "File: " + DA_PROPERTIES_FILE + " not found." + e.toString() 
           });
        } catch ( IOException e) { 
           logger.error(DiagAssistMsgID.ERROR, 
             new Object[] { "IOException accessing File: " + DA_PROPERTIES_FILE + " not found." + e.toString() 
           });
        } finally { 
            try {
           		if ( raf != null ) {
                  raf.close();
                }
            } catch ( IOException e) {
                logger.warn(DiagAssistMsgID.ERROR, 
                    new Object[] { "Finally Unable to close raf" });
            }
         }

            
        String cfgData = tempBuf.toString(); 
       
        if (linesRead > 0 && (linesWritten == 1) && (getIsEmAgent() == false)) { 
             OsUtils.writeFile(DA_PROPERTIES_FILE, cfgData);
             isCreated = true;  
        } else  {
              logger.error(DiagAssistMsgID.ERROR, 
                new Object[] {"WARNING: Failed to write to : " + DA_PROPERTIES_FILE + " linesRead: " + linesRead + " and written: " + linesWritten
               +"EM State="+ getIsEmAgent()}); 
        }                       
        return isCreated;
    }
    
    
    /*
     *    DESC: appends a block of text to the user properties file.
     */
    private boolean appendUserPropertiesText (String newText) {
        // Copies the user properties file and adds a blank line plus newText at the end. It writes
        // only when the file had lines, newText is non-empty and the process is not an EM agent.
        // The cache is reloaded before the write, so it still holds the old content; callers that
        // need the new values must reload afterwards.
        boolean isCreated = false;
        
        String line           = "";
        
        RandomAccessFile raf = null;
        BufferedReader in    = null;
        StringBuffer tempBuf = new StringBuffer("");
        String newLine = System.getProperty("line.separator");
        int    linesRead = 0;
        int    linesWritten = 0;
         
         try { 
            raf = new RandomAccessFile (USER_PROPERTIES_FILE, "r");
         
            while ((line = raf.readLine()) != null) {
                linesRead++;
                tempBuf.append(line + newLine);
            } 
            if (newText != null && (newText.length() > 0)) { 
                    tempBuf.append(newLine);  
                    tempBuf.append(newText + newLine);            
                    linesWritten = 1; 
            }
                
            raf.close();   
            getUserProperties (true);
        } catch ( FileNotFoundException e) { 
           logger.error(DiagAssistMsgID.ERROR, 
             new Object[] { "File: " + USER_PROPERTIES_FILE + " not found." + e.toString() 
           });
        } catch ( IOException e) { 
           logger.error(DiagAssistMsgID.ERROR, 
             new Object[] { "IOException accessing File: " + USER_PROPERTIES_FILE + " not found." + e.toString() 
           });
        } finally { 
            try {
           		if ( raf != null ) {
                  raf.close();
                }
            } catch ( IOException e) {
                logger.warn(DiagAssistMsgID.ERROR, 
                    new Object[] { "Finally Unable to close raf" });
            }
         }

            
        String cfgData = tempBuf.toString(); 
       
        if (linesRead > 0 && (linesWritten == 1)  && (getIsEmAgent() == false)) {
             OsUtils.writeFile(USER_PROPERTIES_FILE, cfgData);
             isCreated = true;  
        } else  {
              logger.error(DiagAssistMsgID.ERROR, 
                new Object[] {"WARNING: Failed to write to : " + USER_PROPERTIES_FILE + " linesRead: " + linesRead + " and written: " + linesWritten
               +"EM State="+ getIsEmAgent()}); 
        }                       
        return isCreated;
    }
    
    /*
     *    DESC: replaces or appends a name=value line in the user properties file.
     */
    public boolean addUserProperty (String name, String value) {
        // Same replace-or-append rewrite as addDaProperty, applied to the user properties file. On
        // append, the cache is first reloaded from the file and then given the new pair, so it
        // matches the file about to be written. A replaced line reaches the cache only on the next
        // reload.
        boolean isCreated    = false;
        
        String line           = "";
        
        RandomAccessFile raf = null;
        BufferedReader in    = null;
        StringBuffer tempBuf = new StringBuffer("");
        String newLine = System.getProperty("line.separator");
        int    linesRead = 0;
        int    linesWritten = 0;
        
         
         try { 
            raf = new RandomAccessFile (USER_PROPERTIES_FILE, "r");
         
            while ((line = raf.readLine()) != null) {
                linesRead++;
                 if (line.startsWith(name + "=") || (line.startsWith(name + " =")))  {
                   linesWritten++;
                   tempBuf.append(name + "=" + value + newLine);
                 } else 
                   tempBuf.append(line + newLine);
            } 
            // name, value doesnt exist yet, append.
            if (linesWritten == 0) { 
                    tempBuf.append(name + "=" + value + newLine); 
                    Properties retVals = getUserProperties (true);
                    retVals.put(name, value);
                    setUserProperties (retVals);
                    linesWritten++;
            }
                
            raf.close();   
        } catch ( FileNotFoundException e) { 
           logger.error(DiagAssistMsgID.ERROR, 
             new Object[] { "File: " + USER_PROPERTIES_FILE + " not found." + e.toString() 
           });
        } catch ( IOException e) { 
           logger.error(DiagAssistMsgID.ERROR, 
             new Object[] { "IOException accessing File: " + USER_PROPERTIES_FILE + " not found." + e.toString() 
           });
        } finally { 
            try {
           		if ( raf != null ) {
                  raf.close();
                }
            } catch ( IOException e) {
                 logger.warn(DiagAssistMsgID.ERROR, 
                    new Object[] { "Finally Unable to close raf" });
            }
         }

            
        String cfgData = tempBuf.toString(); 
       
        if (linesRead > 0 && (linesWritten == 1)  && (getIsEmAgent() == false)) {
             OsUtils.writeFile(USER_PROPERTIES_FILE, cfgData);
             isCreated = true;  
        } else  {
              logger.error(DiagAssistMsgID.ERROR, 
                new Object[] {"WARNING: Failed to write to : " + USER_PROPERTIES_FILE + " linesRead: " + linesRead + " and written: " + linesWritten
               +"EM State="+ getIsEmAgent()}); 
        }                       
        return isCreated;
    }
    
       
    public boolean deleteDaProperty (String name) {
        return deleteProperty(DA_PROPERTIES_FILE, name);
   }
    
    public boolean deleteUserProperty (String name) {
        return deleteProperty(USER_PROPERTIES_FILE, name);
   }
   
    /*
     *   DESC: removes the name=value line from the given properties file.
     *         Returns true when the file was rewritten.
     */
    public boolean deleteProperty (String fileName, String name) {
        // Copies the file without lines starting with name= or name =. It writes back only when
        // exactly one such line was dropped, the file was not empty and the process is not an EM
        // agent. With no match or with duplicates nothing is written and false is returned. No
        // cached Properties object is refreshed here.
        boolean isDeleted = false;
        
        String line           = "";
        RandomAccessFile raf = null;
        BufferedReader in    = null;
        StringBuffer tempBuf = new StringBuffer("");
        String newLine = System.getProperty("line.separator");
        int    linesRead = 0;
        int    linesWritten = 0;
        
        try { 
           raf = new RandomAccessFile(fileName, "r");
           while ((line = raf.readLine()) != null) {
               linesRead++;
               if (line.startsWith(name + "=") || (line.startsWith(name + " =")))  {
                   linesWritten++;
               } else 
                   tempBuf.append(line + newLine);
            }
            raf.close();   
        } catch ( FileNotFoundException e) { 
            logger.error(DiagAssistMsgID.ERROR, 
                new Object[] { "File: " + fileName + " not found." + e.toString() 
           });
        } catch ( IOException e) { 
            logger.error(DiagAssistMsgID.ERROR, 
                new Object[] { "IOException accessing File: " + fileName + " not found." + e.toString() 
           });
        } finally { 
            try {
           		if ( raf != null ) {
                  raf.close();
                }
            } catch ( IOException e) {
                logger.warn(DiagAssistMsgID.ERROR, 
                    new Object[] { "Finally Unable to close raf" });
            }
         }
            
        String cfgData = tempBuf.toString(); 
       
        if (linesRead > 0 && ((linesWritten == 1) && (getIsEmAgent() == false))) {
             OsUtils.writeFile(fileName, cfgData);
             isDeleted = true;  
        } else  {
              logger.error(DiagAssistMsgID.ERROR, 
                new Object[] {"WARNING: Failed to write to : " + fileName + " linesRead: " + linesRead + " and written: " + linesWritten
               +"EM State="+ getIsEmAgent()});  
        }                       
        
        return isDeleted;
     }

    /*
     *    DESC: loads a name value pair properties file 
     *    Note the use of the CLASS loader.
     */
    public static Properties LoadProperties (String fileName) { 
        // A null name returns null, and a readable file is loaded directly. Otherwise the name is
        // looked up as a class-path resource relative to the OsUtils class, so relative names
        // resolve inside its package. JVM system properties are attached as defaults; these show
        // through getProperty but not through the Hashtable get calls used elsewhere in this
        // class. When no such resource exists, getResource returns null. The resulting
        // NullPointerException is not caught here and reaches the caller; the user and DA getters
        // catch it.
        Properties val = null; 
        InputStream in = null;
        
        try { 
            if (fileName != null) { 
                File f = new File (fileName);       
                
                // a readable file first, otherwise a resource next to OsUtils
                if (f.canRead()) {
                    FileInputStream fIn = new FileInputStream (fileName);
                    in = fIn;
                    val = new java.util.Properties ();
                    val.load (fIn);
                } else { 
                   val = new java.util.Properties (System.getProperties());
                    URL url = OsUtils.class.getResource(fileName);
                    URLConnection conn = url.openConnection();
                    conn.setDoOutput(true);
                    conn.setDoInput(true);   
                    in = conn.getInputStream(); 
                    val.load ( in );       
                    
                 }
            } 
        } catch ( FileNotFoundException e) { 
                logger.error(DiagAssistMsgID.ERROR, 
                new Object[] { "File: " + fileName + " not found." + e.toString() 
            });
        } catch ( IOException e) { 
                logger.error(DiagAssistMsgID.ERROR, 
                new Object[] { "IOException accessing File: " + fileName + " not found." + e.toString() 
            });
           } finally {
               try {
              		 if (in != null) { in.close(); }
               } catch ( IOException e) {
                   logger.warn(DiagAssistMsgID.ERROR, 
                       new Object[] { "Finally Unable to close in stream" });
               }
           }
          
           return val;
    }
    
    
   /*
    *    DESC: returns all DA properties whose key contains the match string,
    *    as key + '=' + value entries.
    */
    public ArrayList findDaProperties (String instance, String matchStr) {
         return findDaProperties (matchStr, false);    
    }
    
    public ArrayList findDaProperties (String matchStr) {
        return findDaProperties (matchStr, false);    
   }
    

    /**
     * Returns key=value strings for every DA property whose key contains matchStr anywhere; port
     * matches both DA.ocm.port and DA.rda.port. The order follows Hashtable enumeration, not file
     * order. The cache is reloaded first when reload is requested or nothing was loaded yet.
     */
    public ArrayList findDaProperties (String matchStr, boolean reload) {
        String daline     = "";
        ArrayList matches = new ArrayList ();
        int i = 0;
         
        if ((reload) || (daProperties == null))
           getDaProperties( true);    
        int daSize = daProperties.size();
        Enumeration daKeys_Enum = daProperties.keys(); 
        while (daKeys_Enum.hasMoreElements()) { 
           String key = (String)daKeys_Enum.nextElement();
           if ((key.indexOf(matchStr) >= 0)) {
              daline = key + "=" + daProperties.get (key);
              matches.add(daline);
           } 
       }   
        return matches;
    }
     
    public ArrayList findUserProperties (String matchStr) {    
        return findUserProperties (matchStr, false); 
    }
     
    /**
     * Same substring search over the user properties. addTargetsToUserProperties and isTarget use
     * it to find TARGET keys.
     */
    public ArrayList findUserProperties (String matchStr, boolean reload) {
        String daline     = "";
        ArrayList matches = new ArrayList ();
        int i = 0;
        
        if ((reload) || (userProperties == null))
           getUserProperties( true);    
        int size = userProperties.size();
        
        Enumeration userKeys_Enum = userProperties.keys(); 
        while (userKeys_Enum.hasMoreElements()) { 
           String key = (String)userKeys_Enum.nextElement();
           if ((key.indexOf(matchStr) >= 0)) {
              daline = key + "=" + userProperties.get (key);
              matches.add(daline);
           } 
        }      
        return matches;
    }
       
        /**
         * Loads the merged environment first, which sets the product family and homes as a side
         * effect, then the message bundle for the current default locale. A bundle failure is
         * logged and leaves resourceBundle unset.
         */
        private void discoverEnvironment (String productName) {
        
            loadAllEnvHash(false);

            try { 
                this.resourceBundle = 
                        ResourceBundle.getBundle("resources.oracle.sysman.da.ErrorMsg");
            
            } catch (Exception x) { 
                logger.error(DiagAssistMsgID.ERROR, 
                    new Object[] {    
                    "discoverEnvironment:   Could not read ErrorMsg.properties for lang." + x});
         }
        
    }


/**
 * Imports OCM targets into the user properties file once. If any user key contains TARGET.1.TYPE,
 * the count of such keys is returned and nothing is written. Otherwise each entry of the target
 * properties map from the targets file is appended as key=value. The result is -1 when there is no
 * file, the file is unreadable or no document is parsed, and -2 for a WARNING message. Otherwise
 * it is the entry count minus one, since targetCount starts at -1. Four entries return 3, mark OCM
 * as set up and reload the user cache; three entries return 2 and do neither here.
 */
private int addTargetsToUserProperties ( ) {

   long totalTime = 0;
   long startOfInit = System.currentTimeMillis();
   long tempTimer = startOfInit;
   long timer1 = 0;
   long tempptimer = 0;
   String msgStr = "";
   
   ArrayList targetsProperty = findUserProperties ( "TARGET.1.TYPE" );  
   int targetCount = -1;   
   if (targetsProperty.size() > 0) 
       return targetsProperty.size();
       
   String targetXmlFile = getTargetXmlFile () ;  
   
   timer1 = System.currentTimeMillis() - tempTimer;
   tempTimer = System.currentTimeMillis();
   msgStr = " RUNTIME[" + timer1 + " ms]"; 
   logger.debug( "addTargetsToUserProperties().getTargetXmlFile " + msgStr);
   
   if (targetXmlFile == null) { 
       setTargetsXmlPath ( "" ); 
       return -1; 
   } else if (targetXmlFile.startsWith("WARNING")) { 
       System.out.println(targetXmlFile);
       logger.warn(DiagAssistMsgID.WARN, 
           new Object[] { "WARN: " + targetXmlFile });  
       return -2;	
   } else if (! (new File (targetXmlFile).canRead())) {
       return -1; 
   }
   
   setTargetsXmlPath ( targetXmlFile ); 
   
   if (targetsProperty.size() == 1)  {//just have local  
      targetCount = 0;
      setIsOcmSetup (true);
   } else {        
        Document doc = XmlUtils.getDomDocument(targetXmlFile);	
        
        timer1 = System.currentTimeMillis() - tempTimer;
        tempTimer = System.currentTimeMillis();
        msgStr = " RUNTIME[" + timer1 + " ms]"; 
        tempptimer = System.currentTimeMillis();
        logger.debug( "addTargetsToUserProperties().getDomDocument " + msgStr);
        
        if (doc == null)  return -1;
            
        Map targetsProperties = XmlUtils.getTargetsPropertiesFromXml(doc);
        
        timer1 = System.currentTimeMillis() - tempTimer;
        tempTimer = System.currentTimeMillis();
        msgStr = " RUNTIME[" + timer1 + " ms]"; 
        tempptimer = System.currentTimeMillis();
        logger.debug( "addTargetsToUserProperties().getTargetsPropertiesFromXml " + msgStr);
        
        int mapSize = targetsProperties.size();
        StringBuffer  tempBuf = new StringBuffer (""); 
        for (Object mapKey : targetsProperties.keySet()) {
             Object mapObject = targetsProperties.get(mapKey);
             // Each map entry becomes one line, in the map's iteration order.
             tempBuf.append(mapKey + "=" + mapObject + "\n");  
             targetCount = targetCount + 1; 
             tempTimer = System.currentTimeMillis();
        } 
        
        boolean success = appendUserPropertiesText (tempBuf.toString());
        if (targetCount > 2 && success) { 
             setIsOcmSetup (true); 
             // the user properties file was appended to
             getUserProperties ( true );
        }
    }
    
    timer1 = System.currentTimeMillis() - startOfInit;
    msgStr = " RUNTIME[" + timer1 + " ms]"; 
    tempptimer = System.currentTimeMillis();
    logger.debug( "addTargetsToUserProperties().totalTime " + msgStr);
    
    return targetCount;
}

   
/**
 * Searches ORACLE_HOME/ccr/hosts for files whose names match targets.*\.[a-z]*. It returns the
 * first one whose lowercase path contains default after its first eleven characters; in
 * /oh/ccr/hosts/h1/default/targets.xml, default starts at index 17. When no file qualifies, or the
 * hosts directory cannot be read, a two-line message beginning with WARNING is returned instead of
 * a path, so callers must test that prefix.
 */
public String getTargetXmlFile ( ) {
   String targetXmlFile    = "";
   String ccrHostDirString = "default";
   String ccrHostDirectory  = 
       getOracle_home() 
       + File.separator + "ccr" + File.separator 
       + "hosts"; 
       
    
   Debug ( "getTargetXmlFile () about to do find under path: " + ccrHostDirectory );
      
   File ccrHostsDirectory = new File (ccrHostDirectory); 
       
   if (ccrHostsDirectory.canRead ()) {
          Debug ( "... getTargetXmlFile():  ABOUT TO DO FIND: " + ccrHostDirectory );
          ArrayList targetsFileList =   
             OsUtils.getFileList (ccrHostDirectory, "targets.*\\.[a-z]*", true, true, true, true);
              Debug ( ccrHostDirectory + ", SIZE: " + targetsFileList.size());
          for (int i = 0; i < targetsFileList.size(); i++) { 
                  String tempFile = (String)targetsFileList.get(i);
                  Debug ( "... getTargetXmlFile(): checking match: " + tempFile );
                  if (tempFile.toLowerCase().indexOf(ccrHostDirString) > 10) { 
                      return (String)targetsFileList.get(i);
                  }
          }   
          return "WARNING: Could not find or read targets.xml file in: " 
           + ccrHostDirectory + "\n" + "Solution: Make readable or setup OCM if not configured yet.";
       
   } else {
       Debug ( "... getTargetXmlFile(): ERROR COULD NOT FIND: " + ccrHostDirectory );
   return "WARNING: Could not read CCR host directory: " + ccrHostDirectory
    + "\n"+ "Solution: Change permissions or setup OCM.";
  } 
  
}   


/**
 * Checks every user property whose key contains .TYPE. An entry key=value counts when its trimmed
 * text ends with name, so host is found in TARGET.2.TYPE=oracle_host as well as in
 * TARGET.3.TYPE=host.
 */
public boolean isTarget( String name ) {
   boolean targetExists    = false;
   String line           = "";
   
    ArrayList targetTypeProperties = findUserProperties ( ".TYPE" );
     
    for (int i = 0; i < targetTypeProperties.size( ); i++ ) {
          line = (String)targetTypeProperties.get(i);
        if (line.trim().endsWith(name))  {
              targetExists = true;   
              break;
          }
       }  
    return targetExists;
}

   /**
    * Also sets the databaseSystem flag when the family is the database family; returns false
    * otherwise without clearing it.
    */
   public boolean isDatabase () {
       if (PF_DATABASE == productFamily)  { 
           setDatabaseSystem (true); 
           return true;
       }
       return false;
   }

   /**
    * True when the flag is already set, or when the DA_ENV variable's value starts with AGENT, in
    * which case the flag is set. A missing DA_ENV gives an empty value and false. The add, append
    * and delete methods refuse to write while this is true.
    */
   public boolean getIsEmAgent() {
       if (isEmAgent ( )) return true;
       
       if (getOsEnvVarValue("DA_ENV").startsWith("AGENT")) { 
           setEmAgent (true);
           return true;
       }
       return false;    
   }

   public void setHyperionSystem (boolean hyperionSys) {
        this.hyperionSystem = hyperionSys;
   }

   /**
    * Joins EPM_ORACLE_HOME and HYPERION_HOME with a semicolon and looks for epmsystem in either,
    * ignoring case. A match sets the flag; a miss returns false without clearing it.
    */
   public boolean isHyperionSystem () {
       
       String hpEpm  = getOsEnvVarValue("EPM_ORACLE_HOME"); 
       String hyperionHome  = getOsEnvVarValue("HYPERION_HOME");  
       String hypEnv =  hpEpm + ";" + hyperionHome;
       if (hypEnv.toLowerCase().indexOf("epmsystem") >= 0) {
           setHyperionSystem (true); 
           return true;
       }
       return false;
   }
   
  /**
   * Probes /etc/hosts on every call, even when the flag is set. The CELL_NODE marker appears when
   * a comment mentioning cell node precedes host lines. The test uses > 0 because the map's text
   * form starts with a brace, so no key ever sits at index 0.
   */
  public boolean isExaData () {
      boolean rc = false;
       if (isExadataSystem ( )) { 
           rc = true;
       }
       
      if (getExadataHosts().toString().indexOf ("CELL_NODE") > 0) {
          rc = true;
          setExadataSystem (true); 
          
       }
      
       return rc;
   }
   
  /**
   * Always false on Windows; with the flag set, true at once. Otherwise it needs the Exalogic init
   * script file plus a CELL_NODE entry from /etc/hosts. When that fails but /etc/hosts contains
   * Generated by Exalogic, the flag is set while this call still returns false, and later calls
   * return true through the flag.
   */
  public boolean isExaLogic () {
      boolean rc = false;
      String resString    = "";
      
     if (isWindows) return false;
 
     
     if (isExalogicSystem ( )) return true;
       
      
      if (new File ("/usr/lib/init-exalogic-node/init-ipoib.sh").exists ()) {
         if (getExadataHosts().toString().indexOf ("CELL_NODE") > 0) {   
            rc = true;
            setExalogicSystem (true);
          } else rc = false;
      }
      
      if (rc == false  && 
           (OsUtils.readFile("/etc/hosts")).indexOf("Generated by Exalogic") > 0) 
             setExalogicSystem (true);
           
      
      return rc;
   }

    /**
     * Collects the propertyKey values of targets with the given type from slots TARGET.1 to
     * TARGET.9 only. A null key, a type unknown to isTarget, or OCM not set up gives an empty
     * list.
     */
    public ArrayList getOcmTargetProperty ( String targetType, String propertyKey ) {
       String tempValue          = "";
       ArrayList targetValues      = new ArrayList ();
       if  ((propertyKey != null) && (isTarget(targetType)) && (getIsOcmSetup())) {
        
           for (int i=1; i < 10; i++) { 
               tempValue = getUserProperty("TARGET." + i + ".TYPE"); 
               if (tempValue != null && (tempValue.equals(targetType))) { 
                   tempValue = getUserProperty("TARGET." + i + "." + propertyKey); 
                   if (tempValue != null ) { 
                       targetValues.add(tempValue);
                   }
               }
                   
            }
       }  
       return targetValues;
    } 


   /**
    * Counts the filled slots TARGET.1 to TARGET.24: all of them for a null type, otherwise only
    * those of equal type. The result is zero when OCM is not set up. getOcmTargetRequiredProperty
    * uses the null form as its loop bound.
    */
   public int getTargetsSetupCount(String targetType) {
       String type          = "";
       int count = 0;
       if  (getIsOcmSetup())  {
        
           for (int i=1; i < 25; i++) { 
               type = getUserProperty("TARGET." + i + ".TYPE"); 
               if (type != null)  {
                   if (targetType == null) 
                       count++;
                   if (targetType != null && (type.equals(targetType)))  
                       count++;
               }
            }
       }
       return count;
   }

    
   /**
    * Target types in slot order from TARGET.1 to TARGET.24, empty unless OCM is set up;
    * getDaEnvSettings publishes the list as OCM_TARGETS.
    */
   public ArrayList getTargetsList() {
       String type          = "";
       ArrayList myTargets = new ArrayList();
       int count = 0;
       if  (getIsOcmSetup())  {
        
           for (int i=1; i < 25; i++) { 
               type = getUserProperty("TARGET." + i + ".TYPE"); 
               if (type != null)  {
                  count++;
                  myTargets.add(type);  
               }
            }
       }
       return myTargets;
   }
         
   /**
    * replaceAll reads the pattern as a regular expression, so the dot matches any single character
    * after DYNAMIC, and every such occurrence is removed before DynamicProperties is asked. A key
    * without DYNAMIC in it passes unchanged.
    */
   public String getDynamicProperties (String key) {
       key = key.replaceAll("DYNAMIC.", "");
       Debug ( "### IN DYNAMIC: " + key);
       return dynamicProperties.getDynamicProperty (propertiesManager, key);      
    }

   /**
    * Handles keys of the form TARGET.<type>.<property> when OCM is set up: TARGET.host.port splits
    * into type host and property port. The value of the last visited slot of type host is
    * returned. Slots are visited from 1 up to the number of filled slots, so this assumes targets
    * are numbered without gaps. Without OCM the parts are only printed and the result is empty;
    * other keys also give an empty result.
    */
   public String getOcmTargetRequiredProperty( String key ) {
       String rc              = "";
       String value         = "";
       String value2        = "";
       String myDaVersion         = "";
       if  ((key != null) && (key.startsWith("TARGET."))  && (getIsOcmSetup())) {
        
           String tmp = key.replaceAll("TARGET.", "");
           String tmpTarget = tmp.substring(0, tmp.indexOf("."));
           String tmpProperty = tmp.substring(tmp.indexOf(".") + 1);
           
           // targets are numbered from 1
           int max = getTargetsSetupCount (null);
           for (int i=1; i <= max; i++) { 
               value = getUserProperty("TARGET." + i + ".TYPE");
               if (value != null && (value.equals(tmpTarget))) { 
                   value2 = getUserProperty("TARGET." + i + "." + tmpProperty);
                   rc = value2;
               }   
            }            
        } else if  ((key != null) && (key.startsWith("TARGET."))) {
           String tmp = key.replaceAll("TARGET.", "");
           String tmpTarget = tmp.substring(0, tmp.indexOf("."));
           String tmpProperty = tmp.substring(tmp.indexOf(".") +2);
           System.out.println("getTargetRequiredProperty(): tmp: " + tmp );
           System.out.println("getTargetRequiredProperty(): tmpTarget: " + tmpTarget );
           System.out.println("getTargetRequiredProperty(): tmpProperty: " + tmpProperty );
           System.out.println("getTargetRequiredProperty(): Lookup: " + tmpTarget + "_" + tmpProperty );
            
        }  
           
       return rc;
   }



// Returns the required properties of a menu command that still need a value.
public ArrayList getRequiredSystemValues (DaCliMenuObj menuObj, String commandObj) {

     // Works only when the command's entry in menuObj holds more than one field; otherwise it logs
     // a warning and returns null. Each required row whose application equals command_type
     // (ignoring case) and whose command match prefixes command_args is added when its value is
     // missing. Wallet rows look in DaWallet when use_wallet is true, else in the session wallet.
     // User rows re-read the user file. Other rows count as present when a user property or a
     // non-empty dynamic value exists, and only da rows are added. Rows with any other storage
     // type are never added.
     String  commandPrompt = "";
     int j = 0;      
     boolean walletUsed = isWalletUsed(); 
     ArrayList required_prompt_required = new ArrayList ();
     boolean does_property_exist = false;
     boolean da_property_exists  = false;
     boolean da_targets_property_exists = false;
     boolean da_wallet_property_exists  = false;
     Hashtable thePrompt = null;
     Debug ("\n#### getRequiredSystemValues() ");
     String prompt_name = "";
     String app_name = "";
     int i = 0;
     int length = 0;
     int prompt_length = 0;
     
   if (menuObj.getCommand(commandObj) != null)
      thePrompt = menuObj.getCommand(commandObj);         
      
   if (thePrompt != null && thePrompt.size( ) > 1) {
           thePrompt = menuObj.getCommand(commandObj);         
           String promptText    = (String)thePrompt.get("command_prompt1");
           String commands_args = (String)thePrompt.get("command_args");
           String command_type  = (String)thePrompt.get("command_type");
           ArrayList required_prompt = getRequiredProperties (  );
           Debug ("Loaded Required Properties: " + required_prompt.size ( ) + " from: config/required_setup_properties.ini");
           for (i = 0; i < required_prompt.size ( ); i++) {
               does_property_exist = false;
               da_property_exists  = false;
               da_targets_property_exists = false;
               da_wallet_property_exists   = false;
               j = 0;
               length = 0;
               
               PropertiesObj prompt_object = (PropertiesObj)required_prompt.get(i);
               String prompt_app_name = (prompt_object.getApplicationName()).toLowerCase();
               String prompt_command_match  = prompt_object.getCommandMatch();
               String prompt_da_name        = prompt_object.getDaPropertyName();
               String prompt_em_user_name   = prompt_object.getPropertyName();
               String prompt_storage_type   =  prompt_object.getStorageType();
               
               // Application names are compared in lowercase on both sides, but the command match
               // must prefix command_args exactly, case included.
               if (prompt_app_name.equals(command_type.toLowerCase()))  {
                   if ((commands_args.startsWith(prompt_command_match))) {
                       Debug ("\n" + i + ") PROCESSING MENU PROMPT: getPropertyName:  " + prompt_object.getPropertyName() + " or getDaPropertyName: " + prompt_object.getDaPropertyName());
                       Debug ("\n0) MATCH: COMMAND ARGS: " + prompt_command_match + " for command_type: " + command_type + " STORAGE: " + prompt_storage_type);
                       
                       
                              Debug ("... CHECKING: " + prompt_em_user_name + " or " + prompt_da_name + " stored in for type: " + prompt_storage_type);
                          // da wallet section
                          if (prompt_da_name != null && ("wallet".equals(prompt_storage_type))) {
                              Debug ("1a) CHECKING WALLET FOR: " + prompt_da_name);
                                                    
                                if (isWalletUsed() && (isInWallet(prompt_da_name)))  {
                                     Debug (".... OK " + prompt_da_name + ", in the wallet already.");    
                                     da_wallet_property_exists = true;
                                }  else if (!isWalletUsed() &&  getSessionWallet(prompt_da_name) != null) {
                                     da_wallet_property_exists = true;
                                     Debug (".... OK, " + prompt_da_name + ", in the SESSION wallet already.");    
                         
                                 } else { 
                                     required_prompt_required.add(prompt_object);
                                        
                                     Debug ("3b) ##### PLEASE ENTER WALLET PROPERTY VALUE FOR: " + prompt_da_name);
                                     Debug ("3b) " + "added to wallet: " + prompt_da_name );                                              
                            }   
                              
                          } else if (prompt_da_name != null && ("user".equals(prompt_storage_type))) {
                              Debug ("... CHECKING: " + prompt_em_user_name + " or " + prompt_da_name + " stored in for type: " + prompt_storage_type);
                              // Reloading here re-reads the user file for every such row, so
                              // values written earlier in the session are seen.
                              if (getUserProperty(prompt_da_name, true) != null) { 
                                     Debug (".... OK " + prompt_da_name + ", in the user.property already.");
                              } else { 
                                            required_prompt_required.add(prompt_object);
                                            Debug ("##### RETURN ENTER USER PROPERTY VALUE FOR: " + prompt_da_name);
                                            
                              }
                           } else { 
                          // da section no wallet or user props.                              
                              da_property_exists   = (getUserProperty(prompt_da_name.trim()) != null);
                              Debug ("1b) CHECKING da_property_exists FOR: " + prompt_da_name + ": " + da_property_exists);
                          // The dynamic lookup is tried only when no user property exists, and it
                          // uses the row's property name rather than its DA name.
                          if (da_property_exists == false) {
                              String localTarget = getDynamicProperties (prompt_em_user_name.trim());
                              if ((localTarget != null) && (localTarget.length() > 0))
                                 da_targets_property_exists = true;
                              Debug ("2) CHECKING da_targets_property_exists FOR: " + prompt_da_name + ": " + da_targets_property_exists);                        
                          }
                          does_property_exist = (da_targets_property_exists  || da_property_exists); 
                          if ((does_property_exist) && ("da".equals(prompt_storage_type))) {
                              Debug ("3a) ... already in user.properties, call tool: " + prompt_app_name  +
                               "  targets type: " + da_targets_property_exists +  " DA.prop type: " + da_targets_property_exists);
                          } else if ("da".equals(prompt_storage_type)) {
                              required_prompt_required.add(prompt_object);
                              Debug ("3b) ##### PLEASE ENTER DA.PROPERTY VALUE FOR: " + prompt_da_name);                        
                           }
                                                  
                          }  // end else of wallet check
                          
                          Debug ("SUMMARY:\n         does_property_exist=" + does_property_exist 
                              + "\n         da_property_exists =" + da_property_exists 
                              + "\n da_targets_property_exists =" + da_targets_property_exists 
                              + "\n  da_wallet_property_exists =" + da_wallet_property_exists 
                              );
                   }   //end for command match
               } // end for app menu name and command_type match
           } // end for property loop
         return required_prompt_required;
      } else {
            logger.warn(DiagAssistMsgID.WARN, 
                   new Object[] {     
                 "Null commands_args found trying to get required system values. " });
      return null;
     }
 }
   
 /**
  * Handles only adr, ocm, os and rda command types, in any case, with a non-null command; anything
  * else gives null. For rda, only the first space-separated word of the command is matched, so ADR
  * -v becomes ADR. Each required da row adds one entry keyed by the last dot-separated part of its
  * DA name, so DA.ocm.port gives port. Wallet rows add nothing here; getWalletProperties supplies
  * them.
  */
 public Hashtable getCommandProperties (String commandType, String commandObj) {             
     ArrayList required_prompt_required = null;
     PropertiesObj prompt_object        = null;
     Hashtable  commandProperties = null;
     String prompt_storage_type     = "";
     String prompt_da_name          = "";
     String daKey                   = "";
     String prompt_em_user_name     = "";
     int i = 0;

     if (commandObj != null &&  
        (commandType.toLowerCase().equals("adr")  || 
                  commandType.toLowerCase().equals("ocm") || 
                  commandType.toLowerCase().equals("os")  || 
                  commandType.toLowerCase().equals("rda"))) {
      String tmpCommand = "";    
     
      // rda commands only use the part before the first space
      if ("rda".equals (commandType.toLowerCase())) { 
          String[] split_elements = OsUtils.SplitData(commandObj,"[ ]");
          tmpCommand = split_elements[0];
      } else {
      
          tmpCommand = commandObj;
      }
      // commandType is passed in its original case, so non-rda rows match only when the file's
      // application field has the same case.
      required_prompt_required = getRequiredProperties (  commandType, tmpCommand);  
      commandProperties    = new  Hashtable ();

      if (required_prompt_required.size() > 0) {              
            for (i = 0; i < required_prompt_required.size ( ); i++) {
               String[] split_da_elements = null;  
               prompt_object = (PropertiesObj)required_prompt_required.get(i);
               prompt_storage_type  = prompt_object.getStorageType();
               prompt_da_name       = prompt_object.getDaPropertyName();
               prompt_em_user_name  = prompt_object.getPropertyName();
               split_da_elements = OsUtils.SplitData(prompt_da_name,"[.]");
               daKey =   split_da_elements[split_da_elements.length - 1]; 
               if ("da".equalsIgnoreCase(prompt_storage_type)) { 
                  if ((prompt_em_user_name != null) && (prompt_em_user_name.length() > 0)) {  
                       String tempVal      = "";   
                       // Rows with a property name take the dynamic value. Hashtable rejects null
                       // values, so that value must not be null.
                       commandProperties.put(daKey, getDynamicProperties (prompt_em_user_name));
                  } else {
                      // Rows without a property name search DA properties by key substring and
                      // take the value of the first entry in enumeration order; every pass of the
                      // inner loop re-reads that same first entry.
                      ArrayList localDaTarget = findDaProperties (daKey);   
                      if (localDaTarget != null && localDaTarget.size() > 0) { 
                           for (int j = 0; j < localDaTarget.size(); j++) { 
                              String[] token = OsUtils.SplitData((String)localDaTarget.get(0), "[=]");
                              commandProperties.put(daKey, token[1]);
                           }
                      }       
                  } 
                } else  if ("wallet".equals(prompt_storage_type)) {
                } 
                
            }  //for end
      return commandProperties;
    } else 
        return commandProperties; 
   } else 
       return null; 
 } 
 
 /**
  * Returns CCR_HOME/config/default when both CCR_HOME and that directory are readable, otherwise
  * an empty string. An unreadable CCR_HOME leaves the path empty, and the empty path then fails
  * its own read check.
  */
 public String getCCR_CONFIG_DEFAULT (){
    
     String  customDefaultConfigDir =   "";
     File dir_test;
     String 			ccrHome      = propertiesManager.getCCR_HOME();

     dir_test = new File( ccrHome);
     if  (dir_test.canRead()) {
         customDefaultConfigDir = ccrHome + File.separator + "config" + File.separator + "default"; 
     }
     dir_test = new File( customDefaultConfigDir);
     if  (!dir_test.canRead()) { 
         customDefaultConfigDir = "";
     }
    return customDefaultConfigDir;
   }

    /**
     * Loads country_codes.properties from the OCM default config directory and returns the integer
     * before the first slash of the key's value, so a value 1/name gives 1. It returns 0 when the
     * directory is empty, the file cannot be loaded or the key is absent. A non-numeric prefix
     * makes Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    public int lookupOcmCountryCode (String key) {
        int rc = 0;
        String defaultPath = getCCR_CONFIG_DEFAULT ( );

        if (StringUtils.isEmpty(defaultPath)) { 
            return rc;
        }
        Debug ("LOADING PROPERTIES: " + 
            defaultPath + File.separator + "country_codes.properties");
            
        Properties ocmProps = null; 
        try {  
            ocmProps    = OsUtils.LoadProperties(defaultPath 
            + File.separator + "country_codes.properties" );
        } catch (IOException e) { 
                 logger.error(DiagAssistMsgID.ERROR, 
                   new Object[] { "ERROR: IOException reading file: "
                   + defaultPath + File.separator + "country_codes.properties" 
                   +": " + e.getMessage () + " with stack: "
                   + (e.getStackTrace())[0].getMethodName( )});
             } 
        if (ocmProps != null && (ocmProps.get(key)) != null) { 
              Debug (" LOOKUP VALUE OF US=" + (ocmProps.get(key)));
              // value holds the numeric code before the '/'
            String []envVals =  OsUtils.SplitData((String)ocmProps.get(key), "[/]");
            if (envVals[0] != null)   
                rc = Integer.parseInt(envVals[0]);
        }
        return rc;
    }
            
            
 /**
  * Looks up key in up to three properties loads and returns the first non-empty value found, or an
  * empty string. rc_int records whether a value was found, so later steps are skipped once it is
  * 1. Step one reads ccr.properties in the OCM default config directory. Step three uses the first
  * ccr.properties under ORACLE_HOME/ccr/hosts and is skipped when that directory cannot be read.
  */
 public String lookupOcmCcrProperty (String key) {
     String rc                = "";
     int rc_int               = 0; 
     Properties ocmProps   = null; 
     String defaultPath = "";
      
     // 1) get value of the key from the customDefaultConfig location:
     defaultPath = getCCR_CONFIG_DEFAULT ();
          
    try {  
         Debug ("A) LOADING PROPERTIES: " + 
             defaultPath + File.separator + "ccr.properties" );
         ocmProps    = StringUtils.isEmpty(defaultPath) ? null : OsUtils.LoadProperties(defaultPath 
            + File.separator + "ccr.properties" );
      } catch (IOException e) { 
         Debug ("A) Properties not found: " + e);
             logger.error(DiagAssistMsgID.ERROR, 
               new Object[] { "A) Properties file: " 
               + defaultPath + File.separator + "ccr.properties" 
               + " not found: " + e});
         }
        
        if (ocmProps != null && ocmProps.get(key) != null) { 
              rc = ((String)ocmProps.get(key));
              if (rc.length() > 0) { 
                  Debug ("A) Found " + key + "=" + rc);
                  rc_int = 1;
              }
        }  
       
       // 2) get value of the key from default_config location:
        if (rc_int == 0) { 
            try {  
                String ccrPropertiesPath = "";
                if (StringUtils.notEmpty(defaultPath)) { 
                     ccrPropertiesPath = 
                         defaultPath + File.separator + "ccr.properties";   
                 }
                 Debug ("B) LOADING PROPERTIES: " + ccrPropertiesPath );
                 ocmProps    = OsUtils.LoadProperties(ccrPropertiesPath );
             } catch (IOException e) { 
                 Debug ("B) Properties default_config not found: " + e);
                 logger.error(DiagAssistMsgID.ERROR, 
                   new Object[] { "B) Properties file: ccr_properties not found: " + e});
             } 
            if (ocmProps != null && ocmProps.get(key) != null) { 
                  rc = ((String)ocmProps.get(key));
                  if (rc.length() > 0) { 
                    Debug ("B) Found " + key + "=" + rc);
                    rc_int = 1;
                  }
            } 
        }
        
         // 3) get value of the key from the default location:
        defaultPath = "";
        if (rc_int == 0) { 
            try {  
                defaultPath    = getOcmHostPropertyFile ();
                 Debug ("C) LOADING PROPERTIES: " + defaultPath );
                 ocmProps      = defaultPath == null ? null : OsUtils.LoadProperties(defaultPath );
             } catch (IOException e) { 
                 logger.error(DiagAssistMsgID.ERROR, 
                   new Object[] { "C) Properties file: " + defaultPath + 
                        " default_config not found: " + e});
             } 
            if (ocmProps != null && ocmProps.get(key) != null) { 
                  rc = ((String)ocmProps.get(key));
                  if (rc.length() > 0) { 
                      Debug ("C) Found " + key + "=" + rc);
                      rc_int = 1;
                  }
            } 
        }                                         
       return rc;
   }


   /**
    * DaAdminUtils.getFirstFileMatch does the search under ORACLE_HOME/ccr/hosts. Null comes back
    * when that directory is unreadable, which lookupOcmCcrProperty checks before loading.
    */
   public String getOcmHostPropertyFile ( ) {
   String ocmConfigFile     = "";
   String ccrHostDirectory  = 
       getOracle_home() 
       + File.separator + "ccr" + File.separator 
       + "hosts"; 
       
    
   DaAdminUtils u          = new DaAdminUtils ();
   File ccrHostsDirectory = new File (ccrHostDirectory); 
       
   if (ccrHostsDirectory.canRead ()) {
       Debug ( "... getOcmHostPropertyFile():  ABOUT TO DO FIND: " + ccrHostDirectory );
       return u.getFirstFileMatch (ccrHostDirectory, "ccr.properties", true);
   } else {
      Debug ( "... getOcmHostPropertyFile(): ERROR COULD NOT FIND: " + ccrHostDirectory );
      return null;
   }
 }



   /**
    * Directory holding the first targetMap.xml under ORACLE_HOME/ccr/hosts, with its trailing
    * separator kept: /oh/ccr/hosts/h1/state/targetMap.xml gives /oh/ccr/hosts/h1/state/. The
    * result is empty when no file is found or the hosts directory is unreadable; the latter is
    * also logged.
    */
   public String getOcmCollectionDirectory ( ) {
   String ccrContainerDirectory     = "";
   String ccrHostDirectory  = 
       getOracle_home() 
       + File.separator + "ccr" + File.separator 
       + "hosts"; 
       
   DaAdminUtils u          = new DaAdminUtils ();
   File ccrHostsDirectory = new File (ccrHostDirectory); 
       String targetFilePath = "";
   if (ccrHostsDirectory.canRead ()) { 
       Debug ( "... getOcmHostPropertyFile():  ABOUT TO DO FIND: " + ccrHostDirectory );
       targetFilePath = u.getFirstFileMatch (ccrHostDirectory, "targetMap.xml", true); 
       if (targetFilePath != null && targetFilePath.length() > 1) { 
           ccrContainerDirectory = targetFilePath.replaceAll("targetMap.xml", "");  
       } else 
           ccrContainerDirectory = ""; 
   } else
       logger.error(DiagAssistMsgID.ERROR, 
         new Object[] { "getOcmCollectionDirectory(), may not be setup, Could not find: " + ccrHostDirectory });   
       
   return ccrContainerDirectory;
}


    /**
     * Maps each host name in the hosts file to its address, taking the second and first
     * space-separated fields. Aliases after the second field are ignored, and a repeated name
     * keeps the address from its last line. Splitting is on spaces only, so tab-separated lines
     * form a single field and are skipped, as are lines starting with #. An unreadable file gives
     * an empty map.
     */
    public Map getEtcHosts(){
        String hostFileName = "/etc/hosts";
        if (isUnix) { 
            hostFileName = "/etc/hosts";
        } else if (isWindows) { 
            hostFileName = "C:\\WINDOWS\\system32\\drivers\\etc\\hosts";
        } else // fallback test path
            hostFileName = "D:\\lap\\DIAG_TEAM\\Unified_Data_Collection\\DIAG_ASSIT\\SVN\\dacore\\resources\\hosts";
       
        String line           = "";
        Map etcHosts  = new Hashtable ( );
        int i = 0;   
        if (!(new File (hostFileName).canRead())) {
            System.out.println("ERROR: Could not find host file in path: " + hostFileName);
            return etcHosts     ;
        }
        ArrayList hostsList = OsUtils.readFileLines (hostFileName);
        for (int j=0; j < hostsList.size( ); j++) {
           boolean isComment = false;
           line = (String)hostsList.get(j);
           if (line.startsWith("#"))
               isComment = true;
           else {
               String[] lineElements = line.split("[ ]+");
               if (lineElements.length > 1)
                   etcHosts.put(lineElements[1], lineElements[0]);
           }
        }
        return etcHosts; 
    }


    /**
     * Each host line in /etc/hosts is keyed by a prefix set by the latest comment before it. A
     * comment mentioning compute node gives COMPUTE_NODE:, cell node gives CELL_NODE:, any other
     * comment containing ib (such as # library) gives IB:, a bare # clears the prefix, and other
     * comments keep the previous one. A comment # Cell Nodes followed by addr cel01 yields key
     * CELL_NODE:cel01 mapped to addr. The map is empty on Windows or when the file is unreadable.
     */
    public Hashtable getExadataHosts(){
        
        String hostFileName = "/etc/hosts";
        if (isWindows) return new Hashtable(); 
        if (!(new File (hostFileName).canRead())) {
            System.out.println("ERROR: Could not find /etc/hosts or is not unix");
            return new Hashtable();
        }
        
        String line           = "";
        String cellPrefix       = "";
        Hashtable exadataHosts  = new Hashtable ( );
        int i = 0;   
        ArrayList hostsList = OsUtils.readFileLines (hostFileName);
        
        for (int j=0; j < hostsList.size( ); j++) {
           boolean isComment = false;
           line = (String)hostsList.get(j);
           if (line.startsWith("#")) {
               isComment   = true;
               if (line.toLowerCase().indexOf("compute node") > 0) 
                   cellPrefix = "COMPUTE_NODE:";
               else if (line.toLowerCase().indexOf("cell node") > 0) 
                   cellPrefix = "CELL_NODE:";
               else if (line.toLowerCase().indexOf("ib") > 0) 
                  cellPrefix = "IB:";
               else if (line.length() < 2)
                   cellPrefix = "";
           } else {
              // Split on any whitespace here, unlike getEtcHosts, and both fields are trimmed.
              String[] lineElements = line.split("\\s+");
              if (lineElements.length > 1)
                  exadataHosts.put(cellPrefix + lineElements[1].trim(), lineElements[0].trim() );
           }
       }
        return exadataHosts; 
    }
         

    /**
     * Returns the addresses of hosts whose key starts with nodeType, such as CELL_NODE:. A
     * matchWord of at least two characters further limits the result to keys containing it. Empty
     * on Windows.
     */
    public ArrayList getExadataHosts(String nodeType, String matchWord){
        ArrayList matchedHosts  = new ArrayList ( );        
        String line           = "";
        boolean isFilter  = false;  
        if (isWindows) return matchedHosts;
        
        if (matchWord != null && (matchWord.length() > 1)) isFilter = true;
        Hashtable exadataHosts = getExadataHosts();
        
        int hostCount = exadataHosts.size( );
        Enumeration hostsList_Enum = exadataHosts.keys(); 
        while (hostsList_Enum.hasMoreElements()) { 
            line = (String)hostsList_Enum.nextElement();  
            if (line.startsWith(nodeType)) {
               if (isFilter) {
                  if (line.indexOf(matchWord) >= 0) 
                      matchedHosts.add(exadataHosts.get(line));
               } else
                  matchedHosts.add(exadataHosts.get(line));
           }
        }
        return matchedHosts; 
    }

    
       
    public void setOsEnvVariables(String []osEnvVariables) {
        this.osEnvVariables = osEnvVariables;
    }

    /*
     *    DESC: returns array of values
     */
    public String[] getOsEnvVariables() {
        // Only this no-argument form stores the dump in the field. The boolean form does not store
        // its result, so until this method has run, each call of the boolean form runs the command
        // again.
        if (osEnvVariables == null) 
            setOsEnvVariables(getOsEnvVariables(false));
        return osEnvVariables;
    }


  /*
   *   DESC: returns the environment variables found on the OS, one "name=value" per entry
   */
  public String[] getOsEnvVariables(boolean reload){
        
        // Runs env, or set on Windows, and splits the output into lines; carriage returns are
        // dropped on Windows. With the DISCOVERY property set, the command is built from the path
        // given by DaDiscovery.discoverMenuEnv instead. Output containing DUMPENV=true is also
        // written to DUMPENV.txt in the working directory. A cached dump is returned unless reload
        // is true. Any exception is logged and null is returned.
        String[] returnValue    = null;
        OsUtils utils = new OsUtils();
        String command = "env";
        Exception e = null;
        
        Debug("getOsEnvVariables() Top ");
        
        if (!reload && osEnvVariables != null) {
            Debug("Checking getOsEnvVariables(), no reload needed: " + osEnvVariables.length);
            return osEnvVariables; 
        }
        
        Debug("in getOsEnvVariables with RELOAD: " + reload);
        
        String adrBase     = "";
        
        try { 
            if (isWindows)
                command = "set";
            
            Debug("getOsEnvVariables() windows ");
            // A discovery failure on Windows is caught and logged, and the plain set command is
            // kept. On other platforms a discovery error reaches the outer catch, and the result
            // is null.
            if (StringUtils.notEmpty(discoveryMode) && isWindows) {	
                DaDiscovery discovery = new DaDiscovery ();
                try {
                    String pathOnly = discovery.discoverMenuEnv();
                    command = pathOnly +  "& set";  
                    } catch (Exception x) {
                      
                    logger.error(DiagAssistMsgID.ERROR, 
                    new Object[] {    
                     "getOsEnvVariables() DaDiscovery issue : " + command 
                     + " Exception: " + x });
                }
            } else if (StringUtils.notEmpty(discoveryMode) ) {
                DaDiscovery discovery = new DaDiscovery ();
                String pathOnly = discovery.discoverMenuEnv();
                command = ". " + pathOnly +  ";";  
            }


            RunOSCommandObj envResults = 
                OsUtils.runOSCommand(new String []{command}, ".");
        
            if (isWindows) { 
                returnValue  = (envResults.getStdOut()).replaceAll("\r", "").split("\n");
            } else 
                returnValue  = (envResults.getStdOut()).split("\n");
 
                Debug ("getOsEnvVariables() after split: size " + returnValue.length);
                if (envResults.getStdOut() != null && 
                (envResults.getStdOut()).indexOf("DUMPENV=true") >= 0) {
                    OsUtils.writeFile("DUMPENV.txt", envResults.getStdOut());
                }   
             
                if (returnValue == null) 
                   logger.error(DiagAssistMsgID.ERROR, 
                   new Object[] {    
                    "getOsEnvVariables() running command: " + envResults.getStdOut() + 
                    "  failed to return any env variables!"});
       }
       catch(NullPointerException x) {
           logger.error(DiagAssistMsgID.ERROR, 
           new Object[] {    
           "getOsEnvVariables() running command: "  + command + "  NullPointerException: " + x });
       }
       catch(IOException x) {
           logger.error(DiagAssistMsgID.ERROR, 
            new Object[] {    
            "getOsEnvVariables() running command: " + command + " IO Exception: " + x });
       }
       catch(Exception x) {
           logger.error(DiagAssistMsgID.ERROR, 
            new Object[] {    
            "getOsEnvVariables() running command: " + command + " Exception: " + x });
       }
      return returnValue;
   }


    /**
     * Returns the first line that starts with env_name, trimmed, or an empty string. This is a
     * prefix test, so ORACLE_HOME also matches a line ORACLE_HOME_X=1 if that line comes first.
     */
    public String getOsEnvVariable(String env_name) {
       String [] osEnvVariables = getOsEnvVariables();
       String envLine = "";
       for (int i = 0; i < osEnvVariables.length; i++)  { 
           if ((osEnvVariables[i]).startsWith(env_name)) {
               envLine = osEnvVariables[i];
               break;
           }
        }
        if (envLine != null && envLine.length() > 1)
            envLine = envLine.trim().toString();
        return envLine;
   }

    /**
     * Splits the line on every = and keeps only the text between the first and second, trimmed:
     * OPTS=-Dx=1 gives -Dx. A missing variable or an empty value gives an empty string, never
     * null.
     */
    public String getOsEnvVarValue(String env_name) {
        String envVarLine = getOsEnvVariable(env_name);
        String envVarValue = "";
        String [] envAllVals     = null;
       if (envVarLine != null && envVarLine.length() > 1) {
           envAllVals     = envVarLine.split("=");
           if (envAllVals.length > 1) {
               String firstValue = envAllVals [1];
               if (StringUtils.notEmpty(firstValue))
                   envVarValue = firstValue.trim();
            }
       }
        return envVarValue;
   }


public void setDaEnvSettings (Hashtable daEnvSettings) {
    this.daEnvSettings = daEnvSettings;
}

/**
 * A cached map with at least five entries is reused. A smaller or missing one is rebuilt, such as
 * a map cut short by an exception early in the build.
 */
public Hashtable getDaEnvSettings( ) {
   if ((daEnvSettings != null) && (daEnvSettings.size( ) >= 5))
      return this.getDaEnvSettings (false);
   else
      return this.getDaEnvSettings(true);
 }

/*
* DESC: Returns Hash Table of environments like DA_HOME, as well as Exadata listings.
*/
public Hashtable getDaEnvSettings( boolean reload ) {
 
        // Builds the map afresh unless a cache exists and reload is false. Besides filling the
        // map, it sets state on this object: product family and home, ORACLE_HOME, ORACLE_SID,
        // MW_HOME, WL_HOME, the RDA and CCR homes, and the RDA, OCM, Exadata and Exalogic flags.
        // When IS_OCM_SETUP contains true, it may also append OCM targets to the user properties
        // file. Any exception stops the build; the partial map is still stored and returned.
        long totalTime = 0;
        long startOfInit = System.currentTimeMillis();
        long tempTimer = startOfInit;
         
        if (!reload  && this.daEnvSettings != null) 
           return this.daEnvSettings;
       
        DaAdminUtils  utilObj = new DaAdminUtils(); 
        Hashtable     daEnvSettings = new Hashtable ();  
        try { 

            String daHomeVal  = getDaHome();
            // PWD is set to the DA home, not to the process working directory.
            daEnvSettings.put("DA_HOME", daHomeVal);
            daEnvSettings.put("PWD", daHomeVal);
             
            daEnvSettings.put("DA_SESSION_KEY", getSESSION_KEY_DATE()); 
            
            String daVersionVal = utilObj.getDaVersion(true);
            daEnvSettings.put("DA_VERSION", daVersionVal); 
            
            if (StringUtils.notEmpty(getOsEnvVariable("DA_OUTPUT")))
                daEnvSettings.put("DA_OUTPUT", getOsEnvVarValue("DA_OUTPUT")); 

            String daHostMachine      = getHostName();
            daEnvSettings.put("DA_HOST_MACHINE", daHostMachine); 
            daEnvSettings.put("DA_HOST_MACHINE_IP", getHostIpAddress( daHostMachine ));  
            daEnvSettings.put("OS_NAME", OS_NAME);
            daEnvSettings.put("OS_VERSION", OS_VERSION);
            daEnvSettings.put("OS_USER", OS_USER);
            daEnvSettings.put("OS_ARCH", OS_ARCH);
            daEnvSettings.put("IS_WINDOWS",  isWindows + "");
            daEnvSettings.put("IS_UNIX",  isUnix + "");

            /* JAVA */
            daEnvSettings.put("JAVA_VERSION",  JAVA_VERSION);
            daEnvSettings.put("JAVA_HOME",  JAVA_HOME);
            daEnvSettings.put("CLASS_PATH",  CP);

            long timer1 = System.currentTimeMillis() - startOfInit;
            String msgStr = " RUNTIME[" + timer1 + " ms]"; 
            tempTimer = System.currentTimeMillis();
            logger.debug( "getDaEnvSettings.DaInternal " + msgStr);

            /*
             * Product Family settings....
             */     
            String product_family    = "0";
            String tempPathStr       = "";


           // This sets state in the propertiesManager (setProductFamily(productFamily), setORACLE_SID, etc
           if (StringUtils.notEmpty(getOsEnvVariable("PRODUCT_FAMILY"))) {
                product_family = getOsEnvVarValue("PRODUCT_FAMILY");
                Debug("#### PM from OS ENV SET PRODUCT_FAMILY=" + product_family);
                daEnvSettings.put("PRODUCT_FAMILY", product_family);
    
                try {
                     // A non-numeric PRODUCT_FAMILY such as abc falls back to PF_NO_PRODUCT, while
                     // the map keeps the raw text.
                     productFamily = Integer.parseInt (product_family);
                } catch (Exception pParseX1) { 
                   productFamily = PF_NO_PRODUCT;
                }
                setProductFamily( productFamily ); 
            } else {
                daEnvSettings.put("PRODUCT_FAMILY", "0");
                setProductFamily( PF_NO_PRODUCT );
            }

            // PRODUCT_HOME defaults to the DA home when the variable is unset or empty.
            if (StringUtils.notEmpty(getOsEnvVarValue("PRODUCT_HOME")))
                setProductHome(getOsEnvVarValue("PRODUCT_HOME"));
            else 
                setProductHome( daHomeVal ); 
         
            if (StringUtils.notEmpty(getOsEnvVarValue("ORACLE_HOME"))) {
                oracle_home = getOsEnvVarValue("ORACLE_HOME");
                this.setOracle_home( oracle_home );
                Debug("#### PM from OS ENV SET ORACLE_HOME=" + oracle_home);
                daEnvSettings.put("ORACLE_HOME", oracle_home );
                lastOracleHome = oracle_home;
            } else { 
               daEnvSettings.put("ORACLE_HOME", "");
            }
            
            // ORACLE_SID is adopted only for the database family. TWO_TASK goes into the map but
            // is not stored through setTWO_TASK here.
            if (getProductFamily() == PF_DATABASE) {
               if (StringUtils.notEmpty(getOsEnvVarValue("ORACLE_SID"))) {
                   Debug("#### PM from OS ENV SET ORACLE_SID=" + getOsEnvVariable("ORACLE_SID"));       
                   this.setORACLE_SID (getOsEnvVarValue("ORACLE_SID"));
                   daEnvSettings.put("ORACLE_SID",  getOsEnvVarValue("ORACLE_SID"));
               }

               if (StringUtils.notEmpty(getOsEnvVarValue("TWO_TASK"))) {
                   Debug("#### PM from OS ENV SET TWO_TASK=" + getOsEnvVariable("TWO_TASK"));       
                   daEnvSettings.put("TWO_TASK",  getOsEnvVarValue("TWO_TASK"));
               }
            } else if (getProductFamily() == PF_APPLICATION_SERVER) {
                if (StringUtils.notEmpty(getOsEnvVarValue("MW_HOME"))) {
                    this.setMwHome ( getOsEnvVarValue("MW_HOME") );
                    daEnvSettings.put("MW_HOME",  getOsEnvVarValue("MW_HOME"));
                }

                if (StringUtils.notEmpty(getOsEnvVarValue("WL_HOME"))) { 
                    this.setWlHome ( getOsEnvVarValue("WL_HOME") );
                    daEnvSettings.put("WL_HOME", getOsEnvVarValue("WL_HOME"));
                }
            }
            
             
            timer1 = System.currentTimeMillis() - tempTimer;
            msgStr = " RUNTIME[" + timer1 + " ms]"; 
            tempTimer = System.currentTimeMillis();
            logger.debug( "getDaEnvSettings.ProductFamily " + msgStr);
       
            /* RDA ENV */
            tempPathStr = "";
            if (StringUtils.notEmpty(getOsEnvVarValue("RDA_HOME"))) { 
                tempPathStr = getOsEnvVarValue("RDA_HOME");    
                this.setRDA_HOME( tempPathStr );
            }
            daEnvSettings.put("RDA_HOME",  tempPathStr );

            String isRdaSetup    = "";
            // Any non-empty IS_RDA_SETUP, even the text false, sets the RDA flag; the map keeps
            // the raw text.
            if (StringUtils.notEmpty(getOsEnvVarValue("IS_RDA_SETUP"))) { 
                isRdaSetup = getOsEnvVarValue("IS_RDA_SETUP");    
                this.setIsRdaSetup (true);
            }
            daEnvSettings.put("IS_RDA_SETUP",  isRdaSetup);

            tempPathStr = "";
            if (StringUtils.notEmpty(getOsEnvVarValue("CCR_HOME"))) { 
                tempPathStr = getOsEnvVarValue("CCR_HOME");    
                this.setCCR_HOME( tempPathStr );
                daEnvSettings.put("OCM_CONFIG",  getCCR_HOME () + File.separator + "config");
            }
             daEnvSettings.put("CCR_HOME",  tempPathStr);
             Debug("#### PM from OS ENV SET CCR_HOME=" + daEnvSettings.get("CCR_HOME"));       
       
            isRdaSetup    = "";
            // The isRdaSetup variable is reused here for the OCM value. A value containing true
            // triggers the target import. A result of zero or more marks OCM as set up; a negative
            // one clears the flag and records false. Any other value goes into the map as it is
            // and leaves the flag unchanged.
            if (StringUtils.notEmpty(getOsEnvVarValue("IS_OCM_SETUP"))) { 
                 isRdaSetup = getOsEnvVarValue("IS_OCM_SETUP"); 
                if (isRdaSetup.indexOf("true") >= 0) { 
                    tempTimer = System.currentTimeMillis();
                    int targetCount = addTargetsToUserProperties ( );              
                    timer1 = System.currentTimeMillis() - tempTimer; 
                    msgStr = " RUNTIME[" + timer1 + " ms]"; 
                    tempTimer = System.currentTimeMillis();
                    logger.debug( "getDaEnvSettings.impl targetsToDaProperties " + msgStr);

                    if (targetCount >= 0) { 
                        setIsOcmSetup (true);   
                    } else {
                        setIsOcmSetup (false);                             
                        isRdaSetup = "false";
                    }
                }
            } 
            daEnvSettings.put("IS_OCM_SETUP", isRdaSetup);
            // Built from the cached user properties, so targets appended just now appear only if
            // addTargetsToUserProperties reloaded that cache.
            daEnvSettings.put("OCM_TARGETS", getTargetsList().toString( ));
            daEnvSettings.put("OCM_XML_OUTPUT", getTargetsXmlPath ( ));
            
            /* Exadata ENV */
            if (isExaData()) {
                daEnvSettings.put("IS_EXADATA",  "true");
                daEnvSettings.put("EXADATA_HOSTS",  getExadataHosts().toString());
            } else if (isExaLogic()) {
                daEnvSettings.put("IS_EXALOGIC",  "true");
                daEnvSettings.put("EXALOGIC_HOSTS",  getExadataHosts().toString());
            } else {
                daEnvSettings.put("ETC_HOSTS",  getEtcHosts().toString());
            }    
          }       
        catch(Exception ex) {
           logger.debug( "inside getDaEnvSettings () - Exception  ");
        }

      setDaEnvSettings(daEnvSettings);
      return daEnvSettings;
}

/*
     *   DESC: returns the full environment as an array of entries
     */
      public String[] getAllEnvArray( ) {

        // Uses the cached merged map, loading it when absent, and converts it with
        // XmlUtils.hashTableToArray. Returns null when there is no map or the conversion throws an
        // index error.
        String[] allEnvs = null; 
         
        Exception e  = null;
        Hashtable allEnvHash = null;
        if (this.allEnvHash == null) 
            allEnvHash = getAllEnvHash2();
        else
            allEnvHash = this.allEnvHash;
        if (allEnvHash != null) {  
            try { 
                allEnvs = XmlUtils.hashTableToArray (allEnvHash);                   
            } catch (ArrayIndexOutOfBoundsException x) {
                logger.debug("PropertiesManager.getAllEnvArray ()  array issue " 
                 + x.toString());
            } 
          } else 
          logger.debug("PropertiesManager.getAllEnvArray ()  no env in " +  "getAllEnv() - should not happen.");
      return   allEnvs;  
   }
   

    /**
     * Same cache-or-load rule as getAllEnvHash; a load stores its result in the field either way.
     */
    private Hashtable getAllEnvHash2( ) {
        Hashtable envHash = null;
        
        if (this.allEnvHash == null) 
           envHash = loadAllEnvHash ( false );
        else
           envHash = this.allEnvHash;
        return envHash;  
     
    }
    
     /**
      * Builds the merged map in three layers, each overwriting the one before: OS variables, then
      * getDaEnvSettings, then user properties. A user property named ORACLE_HOME therefore wins
      * over the environment. Without reload a cached map is returned. The OS dump and user
      * properties come from their caches; reload is passed only to getDaEnvSettings. A failure in
      * one layer is logged and the remaining layers still run, and the result is stored before
      * returning.
      */
     private Hashtable loadAllEnvHash ( boolean reload ) {
        long totalTime = 0;
        long startOfInit = System.currentTimeMillis();
        long tempTimer = startOfInit;
        long timer1 = 0;
        long tempptimer = 0;
        String msgStr = "";
        
        String allString = "";
        Exception e  = null;
        Hashtable allEnvHash = new Hashtable();
        Debug("getAllEnv: TOP, reload=" + reload);
        if (!reload && this.allEnvHash  != null) { 
            Debug("getAllEnv: reload==FALSE & allEnvHash NOT NULL, return exiting.. ");
            return this.allEnvHash;
        }            
     Debug("getAllEnv: reload==true, run FULLL getDaEnvSettings,  getOsEnvVariables (), getUserProperties ( true )  ");
     
     try {  
         String[] osEnvs = getOsEnvVariables( false );
         timer1 = System.currentTimeMillis() - startOfInit;  
         tempTimer = System.currentTimeMillis();
         msgStr = "getOsEnvVariables() RUNTIME[" + timer1 + " ms]"; 
          if (osEnvs != null ) {
             logger.debug("getAllEnv().getOsEnvVariables()  map size=" + osEnvs.length);
             // add contents of osEnv as hash, so the DA config tool can replace reserved text
             for (int i=0; i < osEnvs.length; i++) { 
                try {
                     String env_name = "";
                     String env_value = "";
                     Debug(i + ") " + osEnvs[i] + " env[ i ].length ()=" + osEnvs[i].length());
                     // The name is the text before the first =, which must be at index 1 or later.
                     // Lines without =, or beginning with it, such as continuation lines of
                     // multi-line values, get no name and are skipped.
                     int equalSignAt = osEnvs[i].indexOf("=");
                     if (equalSignAt >= 1) 
                        env_name = osEnvs[i].substring(0, equalSignAt);
                        
                     Debug("... AFTER env_name" + env_name );
                     // A=1 stores A with 1; A= stores A with a single space, so empty variables
                     // are still present as keys.
                     if ((env_name.length() > 0) && (osEnvs[i].length() > (equalSignAt + 1))) {
                         env_value = osEnvs[i].substring(equalSignAt + 1);
                         Debug("...) env_value=" + env_value );
                         if ((env_name != null) && (env_value != null) && 
                            (env_name.length() > 0) && 
                        (env_value.length() > 0)){            
                            Debug("NAME:" + env_name + " VALUE: " + env_value + "");
                            allEnvHash.put(env_name, env_value);
                            Debug( "....  AFTER PUT: ");
                        } else {
                           logger.debug("##### getAllEnv()getOsEnvVariables() issue in NULL.... ");
                        }
                    } else if (env_name.length() > 0) { 
                        allEnvHash.put(env_name, " " );
                    }
                } catch (NullPointerException e1) {
                    System.out.println("... CAUGHT: " + e1);
                }
          } 
            
       } else 
           logger.debug("ERROR: getAllEnv().getOsEnvVariables() env map is NULL ");
     } catch(NullPointerException nx) {
               logger.error(DiagAssistMsgID.ERROR,         
               new Object[] {"getAllEnv().getOsEnvVariables() Null pointer:   failed to return any env variables!" + nx });
     } catch(IndexOutOfBoundsException x) {
          logger.error(DiagAssistMsgID.ERROR,         
          new Object[] {"PropertiesManager.getOsEnvVariables() IndexOutOfBoundsException:  " + x });
     } catch(Exception x) {
          logger.error(DiagAssistMsgID.ERROR,         
          new Object[] {"PropertiesManager.getOsEnvVariables() Exception:  " + x });
     }
      
      try {  
          Hashtable daSettings = new Hashtable ( );                                 
            allEnvHash.putAll(getDaEnvSettings(reload));   
            timer1 = System.currentTimeMillis() - tempTimer;
            tempTimer = System.currentTimeMillis();
            msgStr += ", getDaEnvSettings() RUNTIME[" + timer1 + " ms]"; 
      } catch (IndexOutOfBoundsException x) {
          logger.debug(        
            "PropertiesManager.getDaEnvSettings() IndexOutOfBoundsException:  " + 
             x.toString() );
      } catch (NullPointerException x) {
          logger.debug( 
          "PropertiesManager.getDaEnvSettings() Null Pointer:  " + x.toString() );
      }

      if (allEnvHash != null) {
          logger.debug("getAllEnv().getDaEnvSettings() envHash map size=" + allEnvHash.size( ));
      } else {
          allEnvHash = new Hashtable ( ); 
          logger.debug("ERROR: getAllEnv().getDaEnvSettings() envHash map is NULL ");
      }
       
     try {  
         Properties userProps = getUserProperties( false );
         timer1 = System.currentTimeMillis() - tempTimer; 
         tempTimer = System.currentTimeMillis();
         msgStr += ", getUserProperties() RUNTIME[" + timer1 + " ms]"; 
         if (userProps !=  null) {
             allEnvHash.putAll(userProps);
         }
         else
             logger.warn(DiagAssistMsgID.WARN, 
               new Object[] { "getAllEnv().getUserProperties ( true ) returned NULL" });
     } catch(NullPointerException nx) {
           logger.error(DiagAssistMsgID.ERROR, 
            new Object[] {    
             "getAllEnv().getUserProperties() Null pointer ... envHash map: " + nx});                 
    }catch(IndexOutOfBoundsException x) {
           logger.error(DiagAssistMsgID.ERROR, 
            new Object[] {    
             "PropertiesManager.getUserProperties() IndexOutOfBoundsException:  "
             + x });
    }
      setAllEnvHash(allEnvHash);             
      timer1 = System.currentTimeMillis() - startOfInit;
      msgStr += ", Total getAllEnv() RUNTIME[" + timer1 + " ms]"; 
     
      logger.debug("PropertiesManager.getAllEnv:  " + msgStr );
      return allEnvHash;  
  }
    

  /*
   *   DESC: replaces $NAME tokens in content with the values of the OS environment
   */
    public static String replaceEnvVariables(String content, String []keys) {
        // Runs env, or cmd /c call set on Windows, on every call, and replaces $NAME tokens in
        // content with literal text replacement. With keys given, only lines starting with one of
        // the keys are applied; without keys, every variable is. Variables are applied in the
        // order the command prints them. A shorter name that is a prefix of a longer one can
        // replace part of the longer token first: with ORACLE=x applied before ORACLE_HOME,
        // $ORACLE_HOME becomes x_HOME. Read errors are logged and the content as replaced so far
        // is returned.
        Process proc    = null; 
        StringTokenizer     tokens;
        BufferedReader reader = null;
        String line                 = "";
        int count                 = 0;
        String name             = "";
        String value             = "";
        String command = "env";
        Exception e = null;

        try { 
            if (isWindows)
                command = "cmd /c call set";            
            Process result =
              java.lang.Runtime.getRuntime().exec(command);
            reader =
              new BufferedReader(
              new InputStreamReader(result.getInputStream()));
              while ((line = reader.readLine()) != null) { 
                  count++;
                  if (keys != null) {
                     for (int i = 0; i < keys.length; i++) {
                         if (line.startsWith(keys[i])) { 
                             value = line.replaceAll(keys[i]+"=", "");
                             content = content.replace("$" + keys[i], value);
                     }
                 }            
            } else {
                  StringTokenizer tokens2 = new StringTokenizer(line, "=");
                     if (tokens2.countTokens() > 0) {
                         name = tokens2.nextToken();
                         value = line.replaceAll(name + "=", "");
                         content = content.replace("$" + name, value);
                     }
                  }
              }
         } catch (java.io.IOException x) {
              logger.error(DiagAssistMsgID.ERROR,         
                 new Object[] {"IOException: reading Env lines from os command: set,  " + x });
         }
      return content;      
    }

   public Hashtable getDaOutputDiskUsage() {
       return getDaOutputDiskUsage( false );
   }
   
   // disk usage of the output directory, cached unless reload is requested
   public Hashtable getDaOutputDiskUsage ( boolean reload) {
       
       // Measures getOutputDirectory without test output whenever it recomputes, then caches that
       // result.
       Hashtable diskUsage = null;
       
       if (getDiskUsage () != null && !reload) 
           diskUsage = getDiskUsage();
       else {   
           diskUsage = getDiskUsage (getOutputDirectory (), false);
           setDiskUsage (diskUsage);
       }
       return diskUsage;
   }

    public void setDiskUsage(Hashtable diskUsage) {
        this.diskUsage = diskUsage;
    }

    public Hashtable getDiskUsage() {
        return diskUsage;
    }
   

   /**
    * Windows: the free-space map from getWindowsBytesFree gets DA_OUTPUT_DIR_BYTES_USED from
    * getBytesUsed, converted to units. Unix: getUnixBytesFree's map gets that key from
    * getUnixBytesUsed. Any other platform gives an empty map. testMode prints the directory and
    * the keys shown below to standard output.
    */
   public Hashtable getDiskUsage (String getDiskUsageOutputDir, boolean testMode) {
        Stopwatch timer = new Stopwatch ( );  
        timer.start(); 
        OsUtils utils = new OsUtils();
        long mySize = 0; 
        Hashtable diskUsage = new Hashtable (); 
        String dir                 = "";   
            if (isWindows) { 
              String myValue = OsUtils.convertToBytesUnits(
                OsUtils.getBytesUsed (getDiskUsageOutputDir, null, false));
              if (testMode == true) { 
                 System.out.println("OUTPUT: " + getDiskUsageOutputDir);
                 System.out.println("getBytesUsed() DA_OUTPUT_DIR_BYTES_USED: " + myValue);
              }
              diskUsage = OsUtils.getWindowsBytesFree(getDiskUsageOutputDir, testMode);
              diskUsage.put("DA_OUTPUT_DIR_BYTES_USED", myValue + "");    
              if (testMode == true) { 
                 System.out.println("dos DA_OUTPUT_DIR_BYTES_USED=" + diskUsage.get("DA_OUTPUT_DIR_BYTES_USED"));
                 System.out.println("dos DA_OUTPUT_FREE_SPACE=" + diskUsage.get("DA_OUTPUT_FREE_SPACE"));
              }
            } 
            else if (isUnix) { 
               diskUsage = OsUtils.getUnixBytesFree(getDiskUsageOutputDir, testMode);
               diskUsage.put("DA_OUTPUT_DIR_BYTES_USED", OsUtils.getUnixBytesUsed(
                 getDiskUsageOutputDir, testMode).get("DA_OUTPUT_DIR_BYTES_USED")); 
               if (testMode == true) {                
                     System.out.println("unix DA_OUTPUT_DIR_BYTES_USED=" + diskUsage.get("DA_OUTPUT_DIR_BYTES_USED"));
                     System.out.println("unix DA_OUTPUT_FREE_SPACE=" + diskUsage.get("DA_OUTPUT_FREE_SPACE"));
                     System.out.println("unix DA_PERCENT_USED_SPACE=" + diskUsage.get("DA_PERCENT_USED_SPACE"));
               }
             }
        return diskUsage;
   }
   
   /**
    * Canonical name of the local host. InetAddress returns the textual address instead when it
    * cannot find a fully qualified name. The result is empty when the local host cannot be
    * resolved.
    */
   public String getHostName() {
        Exception e = null;
        String myHostname = ""; 
        try {
            java.net.InetAddress localHost = java.net.InetAddress.getLocalHost();
            byte[] ipAddr = localHost.getAddress();
            myHostname = localHost.getCanonicalHostName(); 
            
        } catch (UnknownHostException uhx) { 
           logger.debug(
               "ERROR: UnknownHostException: calling addr.getHostName() " + uhx);
        } 
      
        return myHostname;
   }  

    /**
     * Resolves machine and writes its raw address bytes as dotted decimals; &0xFF turns a signed
     * byte such as -64 into 192. An IPv6 address yields sixteen dotted numbers. The result is
     * empty when the name does not resolve.
     */
    public static String getHostIpAddress (String machine) {
        String ipAddr       = "";
        byte[] ipAddrBytes = null;
        
       try {
            java.net.InetAddress localHost = java.net.InetAddress.getByName(machine);
            ipAddrBytes = localHost.getAddress();
            for (int i=0; i<ipAddrBytes.length; i++ ) {
               if ( i > 0 )  {
                  ipAddr += '.';
               }
               ipAddr += ipAddrBytes[i]&0xFF;
            }
           
        } catch (UnknownHostException x) { 
           logger.error(DiagAssistMsgID.ERROR, 
            new Object[] {    
            "UnknownHostException: calling addr.getAddress ():  " + x});
        }
      
      return ipAddr;
  
   }  


    /**
     * True only when the cached user property use_wallet equals true, ignoring case. A missing or
     * different value makes getProperty and related methods use the session wallet instead.
     */
    public boolean isWalletUsed() {
        String isUsed = getUserProperty ("use_wallet", false); 
        Debug ("### isWalletUsed:" + isUsed);
        if (StringUtils.notEmpty(isUsed) && isUsed.equalsIgnoreCase ("true")) 
            return true;
        return false; 
    }
    

    public void setAdrExeCmd(String adrExeCmd) {
        this.adrExeCmd = adrExeCmd;
    }

    public String getAdrExeCmd() {
        return adrExeCmd;
    }

    public void setProductFamily( int productFamily ) {
        this.productFamily = productFamily;
    }

    public int getProductFamily() {
        return productFamily;
    }

  /* Replaces tokens in data with values from the chosen source.
   * type can be all_env or os_env.
   */
  public String tokenReplace( String data, String type) {
      
     // all_env replaces from the merged environment map, loading it on first use; os_env builds a
     // table from the raw environment lines on each call. Any other type returns data unchanged.
     Exception e = null;
     Hashtable hashUsed = null;
     if ("all_env".equals(type)) 
        data = CollectionUtils.replaceKeyValue (data,  getAllEnvHash ());
     else if ("os_env".equals(type)) 
         data = CollectionUtils.replaceKeyValue (data,  CollectionUtils.arrayToHashtable(getOsEnvVariables()));
       
       return data;
    }  

   /**
    * A missing key is reported through the DA00000 message, with the key as its argument.
    */
   public String getTranslatedError( String msgKey ) {
      String value = "";
      try {
        
         if (resourceBundle.getString(msgKey) != null) 
             value = resourceBundle.getString(msgKey);
         
      } catch (MissingResourceException e) { 
          value = getTranslatedError ("DA00000", new Object[] {msgKey});  
      }             
      return value;
    }

  /**
   * Replaces each literal placeholder {i} with args[i], so Cannot read {0} with argument x becomes
   * Cannot read x. A missing key falls back to DA00000 with msgKey as its argument. If DA00000
   * itself is missing, the guard stops the recursion and the result is empty. args and each of its
   * elements must be non-null.
   */
  public String getTranslatedError( String msgKey, Object[] args) {
     String value = "";
     
     try {
         if (resourceBundle.getString(msgKey) != null) 
            value = resourceBundle.getString(msgKey);
         
      } catch (MissingResourceException e) { 
          if (!"DA00000".equals(msgKey))
              value = getTranslatedError ("DA00000", new Object[] {msgKey});  
       }            
        
        for (int i = 0; i < args.length; i++) {    
           value = value.replace("{" + i + "}", args[i].toString( ) );
        }
                 
      return value;
    }



/**
 * Handles the same adr, ocm, os and rda commands as getCommandProperties, and collects the values
 * of wallet-stored required rows. Each is keyed by the last dot-separated part of its DA name, so
 * DA.root_password gives root_password. With the wallet in use, a value is taken from DaWallet
 * only when isInWallet finds it non-empty, which also keeps null out of the Hashtable. Otherwise
 * the session wallet supplies non-empty values. Missing values are logged at debug level and
 * skipped, and unsupported types give an empty table.
 */
public Hashtable getWalletProperties( String commandType, String commandObj ) {
    
    PropertiesObj prompt_object        = null;
    ArrayList required_prompt_required = null;
    Hashtable  getAttrProperties = new Hashtable ();
    
  if (commandObj != null &&  
        (commandType.toLowerCase().equals("adr")  || 
                  commandType.toLowerCase().equals("ocm") || 
                  commandType.toLowerCase().equals("os")  || 
                  commandType.toLowerCase().equals("rda")))  {
      String tmpCommand = "";    
      
      // rda commands only use the part before the first space
      if ("rda".equals (commandType.toLowerCase())) { 
          String[] split_elements = OsUtils.SplitData(commandObj,"[ ]");
          tmpCommand = split_elements[0];
      } else {
          tmpCommand = commandObj;
      }
      required_prompt_required = getRequiredProperties (  commandType, tmpCommand);  
     
     if (required_prompt_required.size() > 0) { 
                         
            for (int i = 0; i < required_prompt_required.size ( ); i++) {
                 
               String prompt_storage_type  = "";
               String daKey               = "";
               String prompt_da_name       = "";
               String prompt_em_user_name  = "";
               String[] split_da_elements = null;   
               prompt_object = (PropertiesObj)required_prompt_required.get(i);

               prompt_storage_type  = prompt_object.getStorageType();
               prompt_da_name       = prompt_object.getDaPropertyName();
               prompt_em_user_name  = prompt_object.getPropertyName();

               split_da_elements = OsUtils.SplitData(prompt_da_name,"[.]");
               daKey =   split_da_elements[split_da_elements.length - 1]; 

                if ("wallet".equals(prompt_storage_type)) {
                    if (propertiesManager.isWalletUsed ( ) ) {
                        DaWallet instance       = DaWallet.getInstance();
                        if (isInWallet(prompt_da_name)) {
                            getAttrProperties.put(daKey, instance.getProperty(prompt_da_name));
                        } else 
                          logger.debug("Key for " + daKey + " not found in wallet");
                      
                    } else { 
                        String newValue      = getSessionWallet(prompt_da_name );
                        if (StringUtils.notEmpty(newValue))
                            getAttrProperties.put(daKey, newValue);
                        else
                            logger.debug("Key for " + daKey + " not found in getSessionWallet");
                    }
                }
           }
     }
     
     return getAttrProperties;
    }
    return getAttrProperties;
   }
  }
