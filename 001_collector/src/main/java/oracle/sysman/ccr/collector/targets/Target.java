package oracle.sysman.ccr.collector.targets;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.TargetHomeManager;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.metadata.DynamicProperties;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.timezone.Timezone;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.OutOfPlaceUpgradeClient;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Target implements Serializable
{
  private static final long serialVersionUID = -7196199441270915507L;

 /**
  * The class object is cached in targetClass after the first lookup, and a failed lookup surfaces
  * as NoClassDefFoundError.
  */
 private transient Logger          m_log        = Logger.getInstance(targetClass != null ? targetClass : (targetClass =
                                                                      loadClass("oracle.sysman.ccr.collector.targets.Target")));

 private transient MessageBundle   m_bundle     = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");

 /**
  * Transient, so properties are not part of the serialized form.
  */
 private transient HashMap         m_hashProperties;

 public transient HashMap          m_env;

 private HashMap                   m_targetHomeSpecificEnvVars = new HashMap();

 public transient HashMap          m_hashTargetAssocs;

 private String                    m_strUniqueId;

 //Target Attributes.
 private String                    m_strTargetName;

 private String                    m_strTargetType;

 //Timezone of the Target.
 private String                    m_strTimeZone;

 private String                    m_strDisplayName = "";

 private String                    m_strOnHost = "";

 private boolean                   m_bDisabled;

 private String                    m_strVersion = "";

 private boolean                   m_bOnHost;

 private String                    m_oracleHome;

 private String                    m_configHome;

 private String                    m_hostName;

 private boolean                   m_isProxyTarget;

 // is m_configHome used in target guid computation
 private boolean                   m_useCfgHomeForGUID = true;

 private boolean                   m_isCollectedByAnonymousCentralCollector;

 private String                    m_fullPath;

 private String                    m_strGUID;

 public static final String                    HOST_TARGET                     = "host";

 private static final String                   RAC_DATABASE                    = "rac_database";

 private static final String                   WEBSPHERE_TARGET                = "ibm";

 private static final String                   BEA_TARGET                      = "bea";

 private static final String                   IAS_FARM_TARGET	               = "oracle_ias_farm";

 private static final String                   IAS_CLUSTER_TARGET              = "oracle_ias_cluster";

 private static final String                   CLUSTER_TARGET                  = "cluster";

 private static final String                   ORACLE_HOME_TARGET              = "oracle_home";

 private transient Date m_dateCollection;

 public static final String                    INSTANCE_PROP_ORACLE_HOME = "OracleHome";

 public static final String                    INSTANCE_PROP_IS_PROXY_TARGET = "IsProxyTarget";

 public static final String                    INSTANCE_PROP_OCM_PROXY_HOST = "OcmProxyHost";

 public static final String                    INSTANCE_PROP_OCM_PROXY_ORACLE_HOME = "OcmProxyOracleHome";

 public static final String                    INSTANCE_PROP_OCM_PROXY_CONFIG_HOME = "OcmProxyConfigHome";

 public static final String                    INSTANCE_PROP_OCM_CROSS_HOST = "OCM_CROSS_HOST";

 public static final String                    INSTANCE_PROP_IS_REMOTE = "IS_REMOTE";

 public static final String                    INSTANCE_PROP_MULTIPLEXED = "MULTIPLEXED";

 private static final String                   GUID_PROP                       = "GUID";

 private static final String                   CCR_COLLECTION_TIMESTAMP_OVERRIDE        = "CCR_COLLECTION_TIMESTAMP_OVERRIDE";

 //Target Attributes in the Upload File.
 public static final String                    ATTR_UNIQUE_ID                  = "UNIQUE_ID";
                                                     
 public static final String                    ATTR_TYPE                       = "TYPE";
                                                    
 public static final String                    ATTR_NAME                       = "NAME";

 public static final String                    ATTR_DISPLAY_NAME               = "DISPLAY_NAME";

 public static final String                    ATTR_ON_HOST                    = "ON_HOST";

 public static final String                    ATTR_NO_EMD_URL                 = "NO_EMD_URL";

 public static final String                    ATTR_TIMEZONE_REGION            = "TIMEZONE_REGION";

 public static final String                    ATTR_DISABLED                   = "DISABLED";
 
 public static final String                    ATTR_VERSION                    = "VERSION";

 public  static final String                   TARGET             = "Target";

 static Class                                 targetClass            = null;

  /**
   * This constructor created a new Target instance
   * @param targetName target name
   * @param targetType target type
   * @param disabled disabled
   * @param displayName displayname
   * @param onHost monitored
   * @param hostName host
   * @param oracleHome ORACLE_HOME
   * @param configHome ORACLE_CONFIG_HOME
   * @param isProxyTarget   attribute of target
   * @param onHostName - the name of agent host which is the proxy for this target - this applies only for OMS
   * @param timeZoneRegion TIMEZONE_REGION for this target
   * @param version target version
   */
  public Target( String targetName,
                 String targetType,
                 boolean disabled,
                 String displayName,
                 boolean onHost,
                 String hostName,
                 String oracleHome,
                 String configHome,
                 boolean isProxyTarget,
                 String onHostName,
                 String timeZoneRegion,
                 String version        ) throws SAXException
  {
           this(targetName, targetType, disabled, displayName, onHost, hostName, oracleHome, configHome, isProxyTarget, onHostName, timeZoneRegion, version, null, null);
  }

  /**
   * This constructor created a new Target instance
   * @param targetName target name
   * @param targetType target type
   * @param disabled disabled
   * @param displayName displayname
   * @param onHost monitored
   * @param hostName host
   * @param oracleHome ORACLE_HOME
   * @param configHome ORACLE_CONFIG_HOME
   * @param isProxyTarget   attribute of target
   * @param onHostName - the name of agent host which is the proxy for this target - this applies only for OMS
   * @param timeZoneRegion  TIMEZONE_REGION for this target
   * @param version target version
   * @param uniqueId UNIQUE_ID for this target
   * @param targetProps name/value pairs which represent the target properties. These can be null!
   * @throws SAXException
   */
  public Target( String targetName,
                 String targetType,
                 boolean disabled,
                 String displayName,
                 boolean onHost,
                 String hostName,
                 String oracleHome,
                 String configHome,
                 boolean isProxyTarget,
                 String onHostName,
                 String timeZoneRegion,
                 String version,
                 String uniqueId,
                 Map targetProps ) throws SAXException
  {
    m_hashProperties = new HashMap();
    m_env            = new HashMap();

    if (targetProps != null)
    {
      // Each key and value must be a String, or the cast fails. These entries bypass
      // setCollectionTimestamp, so a timestamp override passed this way is not parsed.
      for (Iterator i = targetProps.keySet().iterator(); i.hasNext(); /* no code */)
      {
        String propertyName = (String)i.next();
        String propertyValue = (String)targetProps.get(propertyName);
        this.m_hashProperties.put(propertyName, new TargetProperty(propertyName, propertyValue));
      }
    }

    m_strTargetName = targetName;
    m_strTargetType = targetType;
    m_bDisabled     = disabled;
    m_strDisplayName = displayName;
    m_bOnHost       = onHost;
    m_hostName      = hostName;

    // if there is no config home, the target home is used to compute the GUID later
    // note: for proxytarget, we use OcmProxyConfigHome if available

   m_useCfgHomeForGUID = true;

   // oracle_home targets are hashed by their home even when a config home is given.
   if(configHome == null || configHome.length() ==0 || m_strTargetType.equalsIgnoreCase(ORACLE_HOME_TARGET))
   {
     m_useCfgHomeForGUID = false;
   }

    m_oracleHome = oracleHome;
    m_configHome = configHome;
    m_isProxyTarget = isProxyTarget;

    m_strOnHost = onHostName;
    if (m_isProxyTarget) {
      // With a null onHostName the given hostName is kept as passed, without lowercasing.
      m_hostName = m_strOnHost == null ? m_hostName : m_strOnHost.toLowerCase();
      addProperty(INSTANCE_PROP_OCM_PROXY_HOST, m_hostName);
    }

    m_strVersion = version;
    m_strUniqueId = uniqueId;
    if ((m_strUniqueId != null) && m_strUniqueId.equals("")) {
      m_strUniqueId = null;
    }
    postCreation(false, timeZoneRegion);
  }

  /**
   *
   * <TargetName, TargetInstnace>. This method is called when it parses the TARGET
   * element in the input XML file.
   *
   * @param attrs attributes of the TARGET element
   * @exception SAXException if parsing error, a SAXException is thrown to
   *            handle the exception
   */
  public Target(Attributes attrs) throws SAXException
  {
    m_hashProperties = new HashMap();
    m_env            = new HashMap();
    // Only this constructor creates m_hashTargetAssocs. Targets built from name and type leave it
    // null, so the association methods need a target built from XML.
    m_hashTargetAssocs = new HashMap();

    // Homes default to the collector's own ORACLE_HOME and ORACLE_CONFIG_HOME system properties.
    m_oracleHome = System.getProperty("ORACLE_HOME");
    m_configHome = System.getProperty("ORACLE_CONFIG_HOME");

    if(m_configHome == null || m_configHome.length() ==0)
    {
        m_useCfgHomeForGUID = false;
    }

    m_fullPath = Collector.getFullPath();
    m_hostName = Hostname.getHostname();

    int temp = attrs.getLength();

    for (int i=0; i<temp; i++)
    {
     /*
      *  Add the attributes of the Target to the Target Hashtable
      */
      String strAttrName = attrs.getQName(i);

      if( strAttrName.equals(Target.ATTR_NAME))
      {
        m_strTargetName = attrs.getValue(i);
      }
      else if (strAttrName.equals(Target.ATTR_TYPE))
      {
        m_strTargetType = attrs.getValue(i);
        if(m_strTargetType.equalsIgnoreCase(ORACLE_HOME_TARGET))
        {
          m_useCfgHomeForGUID = false;
        }
      }
      else if (strAttrName.equals(Target.ATTR_DISABLED))
      {
        m_bDisabled = Boolean.valueOf(attrs.getValue(i)).booleanValue();
      }
      else if (strAttrName.equals(Target.ATTR_DISPLAY_NAME))
      {
        m_strDisplayName = attrs.getValue(i);
      }
      else if (strAttrName.equals(Target.ATTR_NO_EMD_URL))
      {
        m_bOnHost = Boolean.valueOf(attrs.getValue(i)).booleanValue();
      }
      else if (strAttrName.equals(Target.ATTR_ON_HOST))
      {
        // ON_HOST clears the config home and the GUID flag, and a TYPE of oracle_home clears the
        // flag too, in whichever order the attributes appear.
        addOnHostAttribute(attrs.getValue(i));
      }
      else if (strAttrName.equals(Target.ATTR_TIMEZONE_REGION))
      {
        m_strTimeZone = attrs.getValue(i);
      }
      else if (strAttrName.equals(Target.ATTR_VERSION))
      {
        m_strVersion = attrs.getValue(i);
      }
      else if (strAttrName.equals(Target.ATTR_UNIQUE_ID))
      {
        m_strUniqueId = attrs.getValue(i);
        // An empty UNIQUE_ID counts as absent, so generateGuid falls back to host, name and home.
        if ((m_strUniqueId != null) && m_strUniqueId.equals("")) {
          m_strUniqueId = null;
        }
      }
      else
      {
        // Unknown attributes are logged and dropped, not kept as properties.
        if (m_log.isEnabledFor(Logger.WARN))
        {
          m_log.warn(TargetsMsgID.UNSUPPORTED_TARGET_ATTR, new String[]{strAttrName});
        }
      }
    }   //end of for loop.
    postCreation(true, null);
  }

  /**
   * Constructor
   */
  public Target(Attributes attrs, String oracleHome, String oracleConfigHome) throws SAXException
  {
    this(attrs);
    // These run after this(attrs) has already called postCreation, so in GC mode the GUID is
    // generated again from the given homes, and m_useCfgHomeForGUID is chosen from them. They
    // also replace the null config home that an ON_HOST attribute set.
    m_oracleHome = oracleHome;
    m_configHome = oracleConfigHome;
    m_useCfgHomeForGUID = !(m_isProxyTarget || oracleConfigHome == null || oracleConfigHome.length() == 0 ||
                            m_strTargetType.equalsIgnoreCase(ORACLE_HOME_TARGET));
    if (UplinkPath.isGCMode())
      generateTargetGUIDProperty();
  }

  // -----------------------------------
  // construction
  // -----------------------------------

  void addDefaultInstanceProperties()
  {
    addProperty(ATTR_NAME, getTargetName());
    addProperty(ATTR_TYPE, getTargetType());
    addProperty(ATTR_DISPLAY_NAME, getDisplayName());

    // IS_REMOTE reflects the collector's remote grid agent mode, not this target's ON_HOST.
    addProperty(INSTANCE_PROP_IS_PROXY_TARGET, new Boolean(m_isProxyTarget).toString());
    boolean isRemote = Collector.isRemoteGridAgentMode();
    addProperty(INSTANCE_PROP_IS_REMOTE, new Boolean(isRemote).toString());
  }

  /**
   * Marks the target as a proxy, clears its config home and hashes its home instead. The host is
   * lowercased before it is stored, so the GUID host part, OcmProxyHost and the ON_HOST written by
   * getAttributesStr all use the lowercase form.
   */
  private void addOnHostAttribute(String onHostProp)
  {
      // if we have an ON_HOST attribute, we're a proxy target
      m_strOnHost = onHostProp;
      m_isProxyTarget = true;

      // proxy targets don't have config homes
      m_configHome = null;

      m_useCfgHomeForGUID = false;

      m_hostName = onHostProp.toLowerCase();

      addProperty(INSTANCE_PROP_OCM_PROXY_HOST, m_hostName);
  }

  void addProperty(String name, String value)
  {
      m_hashProperties.put(name, new TargetProperty(name, value));
      setCollectionTimestamp(name, value);
   }

  /*
   * Used from CONFIG_INSTANCE_PROPERTY
   */
  void addProperty(Attributes attrs) throws SAXException
  {
    TargetProperty property = new TargetProperty(attrs);
    addPropertyWorker(property);
  }

  /**
   * A proxy keeps the host set from ON_HOST or onHostName; an incoming OcmProxyHost property
   * cannot replace it.
   */
  private void addPropertyWorker( TargetProperty property ) throws SAXException
  {
    // someone's trying to send us a proxy agent host name - this does not make sense - disallow it
    if (m_isProxyTarget && property.getName().equals(INSTANCE_PROP_OCM_PROXY_HOST))
    {
      if (m_log.isEnabledFor(Logger.WARN))
      {
        m_log.warn(TargetsMsgID.PROXY_HOST_PROP_IGNORED, new String[] {m_strTargetName});
      }
      return;
    }

    m_hashProperties.put(property.getName(), property);
    setCollectionTimestamp(property.getName(), property.getValue());
    // For proxies the proxy home becomes the target home, and it is hashed unless a config home is
    // known.
    if (m_isProxyTarget && property.getName().equals(INSTANCE_PROP_OCM_PROXY_ORACLE_HOME))
    {
      m_oracleHome = property.getValue();

      // if we don't have a value for proxy config home, we use proxy target home
      if ((m_configHome == null))
      {
        m_useCfgHomeForGUID = false;
      }
    }

    // A proxy config home switches config-home hashing back on, whatever arrived before it.
    if (m_isProxyTarget && property.getName().equals(INSTANCE_PROP_OCM_PROXY_CONFIG_HOME))
    {
      m_configHome = property.getValue();

      // if we have a config home for proxies, we should use it
      m_useCfgHomeForGUID = true;
    }
  }

  /**
   * This method parse the TARGET_ASSOC elements and constructs a
   * <TargetAssocId, TargetAssocTargetInstance> hash.
   * @param attrs TARGET_ASSOC's attributes
   * @exception SAXException
   */
  public void addTargetAssoc(Attributes attrs) throws SAXException
  {
    TargetAssocTargetInstance targetAssocInstance = new TargetAssocTargetInstance(attrs);
    // A repeated association id replaces the earlier entry.
    m_hashTargetAssocs.put(targetAssocInstance.getAssocId(), targetAssocInstance);
  }

  /**
   * Compares map values, so processedAssocIds must hold the same kind of value, which is target
   * keys once storeAssocsByTargetKeys has run.
   */
  public boolean assocsDisjointWith(Set processedAssocIds) {
    Collection assocIds = m_hashTargetAssocs.values();
    Set intersection = new HashSet(assocIds);
    intersection.retainAll(processedAssocIds);
    return intersection.isEmpty();
  }


  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch(ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public void disable(boolean boolVal)
  {
    m_bDisabled = boolVal;
  }

  /**
   * This overloads rather than overrides Object.equals, so equals(Object) and hash-based
   * collections still compare by identity. It compares the default properties (NAME, TYPE,
   * DISPLAY_NAME, IsProxyTarget, IS_REMOTE and any GUID) along with the others, then the m_env
   * entries.
   */
  public boolean equals(Target target)
  {
    boolean bEqual = false;

    if (target == null)
      return bEqual;

    if (target == this)
    {
      bEqual = true;
    }
    else
    {
      if (m_strTargetName.equals(target.m_strTargetName) &&
          m_strTargetType.equals(target.m_strTargetType) &&
          equalStrings(m_strDisplayName, target.m_strDisplayName) &&
          equalStrings(m_strOnHost, target.m_strOnHost) &&
          equalStrings(m_strTimeZone, target.m_strTimeZone) &&
          equalStrings(m_strVersion, target.m_strVersion) &&
          m_bDisabled == target.m_bDisabled &&
          m_bOnHost == target.m_bOnHost)
      {
        Set set1 = m_hashProperties.keySet();
        Set set2 = target.m_hashProperties.keySet();
        Iterator it = set1.iterator();

        bEqual = true;

        // The size check catches keys only the other target has; the loop catches keys only this
        // one has.
        if (set1.size() != set2.size())
          bEqual = false;

        while(it.hasNext() && bEqual == true)
        {
          String strKey = (String)it.next();
          TargetProperty p1 = (TargetProperty)m_hashProperties.get(strKey);
          TargetProperty p2 = (TargetProperty)target.m_hashProperties.get(strKey);

          bEqual = p1.equals(p2);
        }

        if (bEqual == true)
        {
          set1 = m_env.keySet();
          set2 = target.m_env.keySet();
          it = set1.iterator();

          if (set1.size() != set2.size())
            bEqual = false;

          while(it.hasNext() && bEqual == true)
          {
            String strKey = (String)it.next();
            String p1 = (String)m_env.get(strKey);
            String p2 = (String)target.m_env.get(strKey);

            bEqual = p1.equals(p2);
          }
        }
      }
    }

    return bEqual;
  }

  private static boolean equalStrings(String s1, String s2)
  {
    return s1 == null ? s2 == null : s1.equals(s2);
  }

  public void evaluateDynProps( Vector monAttrs ) throws SAXException
  {
    for( int i = 0; i< monAttrs.size(); i++ )
    {
      ((DynamicProperties)monAttrs.get(i)).evaluate(this);
    }
  }

  /**
   * Generate globally unique identifier ( GUID ) for this instance of this target
  */
  private String generateGUID() throws SAXException
  {
    String strOrgId = null;
    if (UplinkPath.isGCMode()) {
      strOrgId = GCContextManager.getGCContext().getOrgId();
    }
    else {
      strOrgId = SecurityMgr.getInstance().getCustomerOrgId();
    }
    return generateGuid(strOrgId, getTargetHostForGUID());
  }
  
  // Public wrapper to generateGuid, used when importing target information from a config file.
  public void generateGUIDForImport(String orgId, String hostName) throws SAXException {
	  	m_strGUID = generateGuid(orgId, hostName);    
	    
	    m_log.debug(new StringBuffer().append("target GUID is ").append(m_strGUID).toString());

	    addProperty(GUID_PROP, m_strGUID);
  }
  
  
  /**
   * Builds the GUID as the uppercase hex MD5 of "orgId:host:name:home:type". Only the orgId and
   * host part and the type are lowercased, while name and home keep their case, so "ORCL" and
   * "orcl" give different GUIDs. Example: orgId "42", host "DbHost", name "orcl", home "/u01/db"
   * and type "oracle_database" hash the key "42:dbhost:orcl:/u01/db:oracle_database".
   */
  private String generateGuid(String strOrgId, String hostName) throws SAXException{
	  
    // Null parts become empty strings, so the colons stay in place and the key never holds "null".
    if (strOrgId == null)
      strOrgId = "";

    if (hostName == null)
      hostName = "";
 
    String targetHome = getTargetHomeForGUID();
    if (targetHome == null) {
      targetHome = "";
    }
    String targetName = getTargetName();
    String uniqueId = getUniqueId();
    // A non-empty unique id replaces the name and blanks host and home. With id "U1" the example
    // key becomes "42::U1::oracle_database", so the GUID no longer depends on where the target
    // lives.
    if ((uniqueId != null) && (uniqueId.length() > 0)) {
      // We'll generate the target GUID only based on orgId, uniqueId and targetType.
      hostName = "";
      targetHome = "";
      targetName = uniqueId;
    }
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
       
      // form a unique key that contains the org id, host name, OracleHome, target name and target type
      String key = new StringBuffer().append(strOrgId).append(":").append(hostName).toString();
      key = new StringBuffer().append(key.toLowerCase()).
            append(":").append(targetName).
            append(":").append(targetHome).
            append(":").append(getTargetType().toLowerCase()).toString();

      if (m_log.isEnabledFor(Logger.DEBUG))
        m_log.debug(new StringBuffer().append("Target ").
            append(getTargetName()).append(",").append(getTargetType()).
            append(" is using a MD5 key of: ").append(key).toString());

      // getBytes uses the platform default charset, so a key with non-ASCII characters can hash
      // differently where the default differs.
      byte[] digest = md.digest(key.getBytes());

      StringBuffer strBuf = new StringBuffer();
      String s2 = null;
      for (int i=0; i<digest.length; i++)
      {

        // Masking with 0xff maps a negative byte into 0..255, so byte -1 gives "ff". Single digits
        // are padded, so 0x05 gives "05", and the 16-byte digest always yields 32 characters.
        s2 = Integer.toHexString(digest[i] & 0x000000ff);
        if (s2.length() == 1) {
          s2 = new StringBuffer().append("0").append(s2).toString();
        }

        strBuf.append(s2);
      }

      return strBuf.toString().toUpperCase();
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new SAXException(new StringBuffer().append("Unable to get MD5 GUID\n").
                   append(e.getMessage()).toString());
    }
  }
  
  /**
   * Computes the GUID this target had before an upgrade.
   *
   * Old values stored as target properties (OLD_NAME, OLD_UNIQUE_ID,
   * OLD_ORACLE_CONFIG_HOME, OLD_ORACLE_HOME, OLD_HOST) take precedence.
   * Otherwise, for local targets outside GC mode, the old host and homes
   * from the out-of-place upgrade are used. Returns null if no old values exist.
   */
  public String generateOldTargetGuid() throws ParserConfigurationException, SAXException, IOException
  {
    boolean useOldValues = false;
    String hostName = getTargetHostForGUID();
    String targetHome = getTargetHomeForGUID();
    String targetName = getTargetName();
    String targetType = getTargetType();
    String oracleConfigHome = m_configHome;
    String oracleHome = m_oracleHome;
    String uniqueId = getUniqueId();

    boolean isXMLSetToParse = OutOfPlaceUpgradeClient.parseXml();
    String host = OutOfPlaceUpgradeClient.getOldHost();
    String configHome = OutOfPlaceUpgradeClient.getOldOracleConfigHome();
    String oldOracleHome = OutOfPlaceUpgradeClient.getOldOracleHome();

    // Values from the out-of-place upgrade apply only to non-proxy targets outside GC mode, and
    // only when its XML is set to be parsed.
    useOldValues = isXMLSetToParse && !this.isProxyTarget() && !UplinkPath.isGCMode();

    if (useOldValues)
    {
      //  Compute the OldHost, OldOracleConfigHome, OldOracleHome if they are not null.
      if ( ( ( host != null ) && !host.equals( "" ) ) )
      {
        hostName = host;
      }
      if (( configHome != null ) && ( !configHome.equals( "" ) ))
      {
        targetHome = configHome;
      }
      else if (( oldOracleHome != null ) && !oldOracleHome.equals(""))
      {
        targetHome = oldOracleHome;
      }
    }

    // Old values from the collection, if any.
    String old_target_name = this.getTargetProperty("OLD_NAME");
    String old_unique_id = this.getTargetProperty("OLD_UNIQUE_ID");
    String old_oracle_config_home = this.getTargetProperty("OLD_ORACLE_CONFIG_HOME");
    String old_oracle_home = this.getTargetProperty("OLD_ORACLE_HOME");
    String old_host = this.getTargetProperty("OLD_HOST");

    boolean oldTargetNameExists = (( old_target_name != null ) && !(old_target_name.trim().equals("")));
    boolean oldUniqueIdExists = ((old_unique_id != null) && !(old_unique_id.trim().equals("")));
    boolean oldOracleConfigHomeExists = (( old_oracle_config_home != null ) && !(old_oracle_config_home.trim().equals("")));
    boolean oldOracleHomeExists = (( old_oracle_home != null ) && !(old_oracle_home.trim().equals("")));
    boolean oldHostExists = (( old_host != null ) && !(old_host.trim().equals("")));


    // Any one non-blank OLD_* property selects this branch. Missing ones keep the current or
    // upgrade-derived values computed above.
    if (oldTargetNameExists || oldUniqueIdExists || oldOracleConfigHomeExists || oldOracleHomeExists || oldHostExists)
    {
      if (oldTargetNameExists)
      {
        targetName = old_target_name;
      }

      if (oldUniqueIdExists)
      {
        uniqueId = old_unique_id;
      }

      if (oldOracleHomeExists)
      {
        targetHome = old_oracle_home;
      }

      // Checked after OLD_ORACLE_HOME, so an old config home wins when both are present.
      if (oldOracleConfigHomeExists)
      {
        targetHome = old_oracle_config_home;
        oracleConfigHome = old_oracle_config_home;
      }

      if (oldHostExists)
      {
        hostName = old_host;
      }

      if (targetHome == null)
      {
        targetHome="";
      }

      // File.getPath normalizes the path, e.g. "/u01/db/" becomes "/u01/db".
      String oPath = new File(targetHome).getPath();

      // The temporary target is built as a proxy with onHostName equal to hostName, so its host is
      // lowercased. It has no config home, so oPath is the home that gets hashed. It receives none
      // of this target's properties, so an OCM_CROSS_HOST flag here does not blank its host,
      // though its type metadata still can.
      Target oldTargetObj = new Target(targetName, targetType, false, null, false,
                  hostName, oPath, null, true, hostName, this.m_strTimeZone, this.m_strVersion, uniqueId, null);
      return oldTargetObj.generateGUID();
    }
    else if (useOldValues)
    {
      if ( ( ( host != null ) && !(host.trim().equals("")) ) || ((configHome != null ) && !(configHome.trim().equals(""))) ||
           ( ( oldOracleHome != null ) && !(oldOracleHome.trim().equals(""))) )
      {
        if (targetHome == null)
        {
          targetHome="";
        }
        String oPath = new File(targetHome).getPath();

        // Unlike the branch above, no unique id is passed, so this GUID is based on host, name and
        // home.
        Target oldTargetObj = new Target(targetName, targetType, false, null, false,
                  hostName, oPath, null, true, hostName, this.m_strTimeZone, this.m_strVersion, null, null);
        return oldTargetObj.generateGUID();
      }
      else
      {
        return null;
      }
    }
    else
    {
      return null;
    }
  }

  void generateTargetGUIDProperty() throws SAXException
  {
    m_strGUID = generateGUID();
    m_log.debug(new StringBuffer().append("target GUID is ").append(m_strGUID).toString());
    addProperty(GUID_PROP, m_strGUID);
  }

  /**
   * Retrive the Vector which stores the value(s) of the TARGET_ASSOC element.
   * @param propName TARGET_ASSOC's PROP_NAME
   * @return Vector
   */
  public Vector getAssocTarget(String propName)
  {
    return (Vector)m_hashTargetAssocs.get(propName);
  }

  /**
   * This method build the attribute string of the TARGET element. String like
   * the following will be returned:
   * NAME="Test" TYPE="oracle_home" DISABLED="false"
   * @return String
   */
  private String getAttributesStr()
  {
    Boolean onHost   = new Boolean(m_bOnHost);
    Boolean disabled = new Boolean(m_bDisabled);
    StringBuffer sb = new StringBuffer();

    sb.append(XMLOps.makeNVPair(Target.ATTR_NAME, m_strTargetName));
    sb.append(XMLOps.makeNVPair(Target.ATTR_TYPE, m_strTargetType));
    // ON_HOST is written only for proxies, using the lowercased host.
    if (m_isProxyTarget) 
    {
    	sb.append(XMLOps.makeNVPair(Target.ATTR_ON_HOST, m_hostName));
    }
    sb.append(XMLOps.makeNVPair(Target.ATTR_DISABLED, disabled.toString()));
    
    return sb.toString().trim();
  }
  
  public Date getCollectionTimestamp()
  {
    return m_dateCollection;
  }

  /**
   * Reads the same field as getCollectionTimestamp.
   */
  public Date getCollectionTimestampOverride()
  {
    return m_dateCollection;
  }

  /**
   * Retrieve the target's ORACLE_CONFIG_HOME
   */
  public final String getConfigHome()
  {
    return m_configHome;
  }

  public String getDisplayName()
  {
    return m_strDisplayName;
  }

  public final String getFullPath()
  {
    return m_fullPath;
  }

  public String getGUID()
  {
    if (m_strGUID != null)
    {
      return m_strGUID;
    }
    else
    {
      throw new RuntimeException("Target is not fully instatiated!");
    }
  }

  private String getPropertyElmtsStr()
  {
    Set set = m_hashProperties.keySet();
    Iterator it = set.iterator();
    StringBuffer strBuf = new StringBuffer();

    while (it.hasNext())
    {
      String s = (String)it.next();
      // skip GUID
      if (!s.equals(GUID_PROP))
        strBuf.append(((TargetProperty)m_hashProperties.get(s)).toXML().toString());
    }

    return strBuf.toString();
  }

  public HashMap getTargetAllProperties()
  {
    return m_hashProperties;
  }

  /**
   * Returns the target Home.
   *
   */
  public final String getTargetHome()
  {
    return m_oracleHome;
  }

  /**
   * Compute the ORACLE_HOME that will be used in target guid computation:
   * @return: ORACLE_HOME
   */
  private String getTargetHomeForGUID()
  {
    // These types hash with an empty home, so their GUID does not change with the installation
    // path.
    if(getTargetType().equalsIgnoreCase("host") || getTargetType().equalsIgnoreCase(BEA_TARGET) || 
                      getTargetType().equalsIgnoreCase(WEBSPHERE_TARGET) ||
                      getTargetType().equalsIgnoreCase(IAS_FARM_TARGET) ||
                      getTargetType().equalsIgnoreCase(IAS_CLUSTER_TARGET))
    {
      return "";
    }

    // The config home is hashed only while the flag is set. It is cleared for oracle_home targets,
    // for proxies without OcmProxyConfigHome, and when no config home was given.
    return m_useCfgHomeForGUID ? m_configHome : m_oracleHome;
  }

  /**
   * Return the value of the target home specific environment variable such as
   * PATH, LD_LIBRARY_PATH, etc.
   * @param name env variable name
   * @return env variable value
   */
  public String getTargetHomeSpecificPropterty(String name)
  {
    return (String) m_targetHomeSpecificEnvVars.get(name);
  }

  /**
   * Returns target's Host.
   *
   */
  public final String getTargetHost()
  {
    return m_hostName;
  }

  /**
   * Compute the HOST that will be used in target guid computation:
   * @return: HOST
   */
  private String getTargetHostForGUID()
  {
    // A type with no metadata registered with TargetManager does not cross hosts.
    TargetMetadata TargetMetadata = TargetManager.getInstance().getTargetMetadata(getTargetType());
    String isHostless = getTargetProperty(INSTANCE_PROP_OCM_CROSS_HOST);
    boolean hostless= ((isHostless!=null) && (isHostless.equalsIgnoreCase("TRUE"))) ? true:false;

    // Types that cross hosts, and targets flagged OCM_CROSS_HOST=TRUE in any case, hash with an
    // empty host, so their GUID does not depend on which host collected them.
    if((TargetMetadata != null && TargetMetadata.targetTypeCrossesHosts()) ||
        hostless ||
       (getTargetType().equals(RAC_DATABASE)) ||
       (getTargetType().equals(CLUSTER_TARGET)) ||
       (getTargetType().equals(IAS_FARM_TARGET)) ||
       (getTargetType().equals(IAS_CLUSTER_TARGET)))
    {
      return "";
    }

    return m_hostName;
  }

  public Vector getTargetKey()
  {
    return getTargetKey(getTargetHost(), getTargetHome(), getTargetType(), getTargetName());
  }

  /**
   * The element order host, home, type, name is relied on by getTargetType(Vector), which reads
   * index 2.
   */
  public static Vector getTargetKey(String host, String oraHome, String targetType, String targetName)
  {
    // The target key is a Vector of host, home, type and name.
    Vector key = new Vector(4);
    key.addElement(host);
    key.addElement(oraHome);
    key.addElement(targetType);
    key.addElement(targetName);
    return key;
  }

  /**
   * Returns the target Name.
   *
   */
  public final String getTargetName()
  {
    return m_strTargetName;
  }

  /**
   * Return the property value for a given property
   *
   * @param property property name
   * @return property value
   */
  public String getTargetProperty(String property)
  {
    TargetProperty targetProperty = (TargetProperty)m_hashProperties.get(property);

    // Falls back to the env map, and returns null when neither map has the name.
    if( targetProperty == null )
    {
      String val = (String) m_env.get(property);
      if (val == null && m_log.isEnabledFor(Logger.DEBUG))
      {
        m_log.debug(new StringBuffer("Instance Property (").
                                  append(property).append(") not found for target (").
                                  append(getTargetName()).append(",").
                                  append(getTargetType()).append(")").toString());
      }

      return val;
    }

    return targetProperty.getValue();
  }

  /**
   * Returns the target type.
   *
   */
  public final String getTargetType()
  {
    return m_strTargetType;
  }

  public static String getTargetType(Vector targetKey )
  {
    return (String) targetKey.get(2);
  }

  /**
   * This method returns the time zone of the target.
   * @return String time zone
   */
  public String getTimeZone()
  {
    return m_strTimeZone;
  }

  public final String getUniqueId() {
    return m_strUniqueId;
  }

  public boolean hasTargetAssocs()
  {
    return !m_hashTargetAssocs.isEmpty();
  }

  public boolean isCollectedByAnonymousCentralCollector()
  {
    return m_isCollectedByAnonymousCentralCollector;
  }

  public boolean isDisabled()
  {
    return m_bDisabled;
  }

  public boolean isMultiplexed() {
    // Boolean.valueOf is true only for "true" in any case, so a missing property gives false.
    String value = this.getTargetProperty(INSTANCE_PROP_MULTIPLEXED);
    Boolean multiplexed = Boolean.valueOf(value);

    return multiplexed.booleanValue();
  }

  public boolean isProxyTarget()
  {
    return m_isProxyTarget;
  }

  /**
   * Remote here means a non-empty ON_HOST name. This is separate from the IS_REMOTE property,
   * which records the collector's mode.
   */
  public boolean isRemote() {
		if (m_strOnHost != null && m_strOnHost.length() > 0)
			return true;
		return false;
  }

  /**
   * Only a target with neither OcmProxyHost nor OcmProxyOracleHome yet is turned into a proxy
   * here. m_isCollectedByAnonymousCentralCollector is updated in every case.
   */
  void markAsBeingCollectedByDesignatedCollector(TargetHomeManager thm, String onHost, String oracleHome) throws SAXException
  {
    if (getTargetProperty(INSTANCE_PROP_OCM_PROXY_HOST) == null &&
        getTargetProperty(INSTANCE_PROP_OCM_PROXY_ORACLE_HOME) == null) {
      addOnHostAttribute(onHost); // marks the target as proxy target
      addPropertyWorker(new TargetProperty(INSTANCE_PROP_OCM_PROXY_ORACLE_HOME, oracleHome));

      // proxy targets with a config home need to know it is available
      String OracleConfigHome = System.getProperties().getProperty("ORACLE_CONFIG_HOME");
      if((OracleConfigHome!=null) && OracleConfigHome.length()>0)
      {
        addPropertyWorker(new TargetProperty(INSTANCE_PROP_OCM_PROXY_CONFIG_HOME, OracleConfigHome));
      }
    }
    m_isCollectedByAnonymousCentralCollector = thm.isCollectingThisHomeAsAnonymousCollector(oracleHome);
  }

  private void postCreation( boolean readFromXML, String timeZoneRegion ) throws SAXException
  {
    // Every constructor ends here, and a target lacking a name or type fails with SAXException.
    if (m_strTargetName == null || m_strTargetType == null)
    {
      throw new SAXException("TARGET element does not have a NAME or TYPE");
    }

    addDefaultInstanceProperties();

    // For a target read from XML, the collector's supported region replaces any TIMEZONE_REGION
    // attribute the constructor read.
    if (readFromXML)
    {
      setTimeZone();
    }
    else
    {
      if (timeZoneRegion != null)
      {
        m_strTimeZone = Timezone.getInstance().findSupportedRegion(timeZoneRegion);
      }
      else
      {
        m_strTimeZone = null;
      }
    }

    // Outside GC mode no GUID is made here, and getGUID throws until setGUID or
    // generateGUIDForImport supplies one.
    if (UplinkPath.isGCMode())
      generateTargetGUIDProperty();

    m_log.info(TargetsMsgID.PROCESSING_TARGET, new String[]{getTargetName(), getTargetType()} );
  }

  /**
   * Sets target home specific env variables into internal map
   *
   * @param envs
   */
  public void saveTargetHomeSpecificEnvVars(HashMap envs)
  {
    m_targetHomeSpecificEnvVars = envs;
  }

  /**
   * Any property named CCR_COLLECTION_TIMESTAMP_OVERRIDE replaces the collection date. An
   * unparsable value leaves the date null and logs a warning.
   */
  private void setCollectionTimestamp(String name, String value) {
    if (name.equals(CCR_COLLECTION_TIMESTAMP_OVERRIDE)) {
      m_dateCollection = XMLUploadWriter.parseCollectionDate(value);
      if ((m_dateCollection == null) && m_log.isEnabledFor(Logger.WARN)) {
        m_log.warn(TargetsMsgID.INVALID_COLLECTION_TS_OVERRIDE,
                    new String[] {m_strTargetName, m_strTargetType, value});
      }
    }
  }

  public void setCollectionTimestampOverride(Date override) {
    m_dateCollection = override;
  }

  public void setGUID(String guid)
  {
    m_strGUID = guid;
    m_log.debug("SETGUID target GUID is " + m_strGUID);
    addProperty(GUID_PROP, m_strGUID);
  }

  /**
   * Sets the target's timezone region.
   *
   */
  private void setTimeZone()
  {
    m_strTimeZone = Timezone.getInstance().getSupportedRegion();
  }

  /*
   * This method will convert the target ID of the associated targets from
   * string representation to target keys.
   */
  public void storeAssocsByTargetKeys() {
    // Replaces each association with the target key of the associated target, built with this
    // target's host and home. Afterwards the map values are Vectors, which getAssocTarget casts to
    // and assocsDisjointWith compares.
    if (m_hashTargetAssocs.isEmpty()) {
      return;
    }
    HashMap orderedAssocs = new HashMap();
    Iterator i = m_hashTargetAssocs.keySet().iterator();
    while (i.hasNext()) {
      TargetAssocTargetInstance targetObj = (TargetAssocTargetInstance) m_hashTargetAssocs.get(i.next());
      Vector key = getTargetKey(getTargetHost(), getTargetHome(), targetObj.getTargetType(), targetObj.getTargetName());
      orderedAssocs.put(targetObj.getAssocId(), key);
      if (m_log.isEnabledFor(Logger.DEBUG)) {
        m_log.debug(new StringBuffer("Association \"").append(targetObj.getAssocId())
                                                     .append("\" stored for target (")
                                                     .append(getTargetName())
                                                     .append(", ")
                                                     .append(getTargetType())
                                                     .append("). Association = ")
                                                     .append(getTargetKey().toString())
                                                     .append(" --> ")
                                                     .append(key).toString());
      }
    }
    m_hashTargetAssocs = orderedAssocs;
  }

  public String toString()
  {

    StringBuffer strBuf = new StringBuffer();

    strBuf.append("Target (name,value) = ");
    strBuf.append(m_strTargetName);
    strBuf.append(", ");
    strBuf.append(m_strTargetType);
    strBuf.append("\n");
    Set set = m_hashProperties.keySet();
    Iterator it = set.iterator();

    while (it.hasNext())
    {
      strBuf.append("\t\t");
      String s = (String)it.next();
      TargetProperty targetProperty = (TargetProperty)m_hashProperties.get(s);

      strBuf.append("Name = ");
      strBuf.append(targetProperty.getName());

      strBuf.append(", Value = ");
      strBuf.append(targetProperty.getValue());

      strBuf.append(", Encrypted = ");
      strBuf.append(targetProperty.isEncrypted());

      strBuf.append(", isDynamic = ");
      strBuf.append(targetProperty.isDynamic());

      strBuf.append("\n");
    }

    return strBuf.toString();

  }

  /**
   * Only the element's attributes are written, with no property elements.
   */
  public String toXML()
  {
    StringBuffer strBuf = new StringBuffer();

    strBuf.append("<Target ");
    strBuf.append(getAttributesStr());
    strBuf.append(">");
    strBuf.append(XMLOps.getEndTag(Target.TARGET));
    strBuf.append(System.getProperty("line.separator"));

    return strBuf.toString();
  }
}
