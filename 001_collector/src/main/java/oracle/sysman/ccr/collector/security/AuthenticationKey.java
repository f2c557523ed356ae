/*
 * Holds a collector's registration credentials in a Properties set and moves them to and from the
 * uplinkreg.bin file under the CCR config home's config/default directory. instantiate is the
 * entry point: outside disconnected mode it loads that file and picks a concrete key subclass from
 * the stored registration method, or from the stored version for files without a method. After a
 * fresh registration, setProperties fills the shared property set from the server's key document,
 * and persistKeyFile validates it and writes it back. The same set also carries per-collector
 * anonymous registration entries, keyed by collector type and host names.
 */
package oracle.sysman.ccr.collector.security;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Host;

/*
 *
 * Security key for Config Connector
 *
 * get/set key method for parameters
 *
 * persists the key from XML to local config file read from local config file on startup
 *
 *
 * 
 */

public abstract class AuthenticationKey
{
  // key versions as stored in key file VERSION property
  static final String KEY_VERSION_V2                      = "2.0";
  static final String KEY_VERSION_V3                      = "3.0";
  /**
   * File name of the key store, resolved under <CCR config home>/config/default by both
   * loadKeyFile and persistKeyFile.
   */
  static final String LIVELINK_REGISTRATION_STORE         = "uplinkreg.bin";

  /**
   * Property names used inside the key file; setProperties writes all six, and instantiate reads
   * the method and version ones.
   */
  protected final static String KEY_VERSION               = "key.version";
  protected final static String KEY_STR                   = "key.value";
  protected final static String KEY_GCID                  = "key.id";
  protected final static String KEY_DATE                  = "key.registered";
  protected final static String KEY_REG_METHOD            = "key.registration_method";
  protected final static String KEY_UNIQUE_CSI            = "key.registered_w_uniqueCSI";

  final static Logger           s_log                     = Logger.getInstance(AuthenticationKey.class);
  /**
   * Registration timestamp layout: two-digit day, abbreviated month name, four-digit year and
   * 24-hour time.
   */
  final static SimpleDateFormat s_dateFormatRegistration  = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

  /**
   * Shared state for every accessor: it starts empty, is replaced wholesale by initFromProps, is
   * filled by setProperties and is written out by persistKeyFile.
   */
  private Properties            m_props                   = new Properties();

  public AuthenticationKey()
  {
    super();
  }

  public String getAnonymousColRegId(String colRegKey)
  {
    // Returns the text after the first '*', so a stored value "v1*R7" gives "R7". With no '*',
    // indexOf gives -1, and the whole string comes back.
    return colRegKey.substring(colRegKey.indexOf("*") + 1, colRegKey.length());
  }

  public String getAnonymousColRegInfo(String collectorType, String hostname)
  {
    return m_props.getProperty(makeAnonymousColRegPropKey(collectorType, hostname));
  }

  public String getAnonymousColRegKey(String colRegKey)
  {
    // Returns the text before the first '*', so "v1*R7" gives "v1". The input must contain a '*',
    // since otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
    return colRegKey.substring(0, colRegKey.indexOf("*"));
  }

  public String getGCID()
  {
    return m_props.getProperty(KEY_GCID);
  }

  public String getKey()
  {
    return m_props.getProperty(KEY_STR);
  }

  /**
   * Supplied by each subclass; setProperties stores it and validateKey requires it to be non-null.
   */
  protected abstract String getKeyVersion();

  /**
   * Subclass constant that setProperties stores and that instantiate later compares to choose the
   * subclass.
   */
  abstract String getRegistrationMethod();

  public boolean holdsUniqueCSI()
  {
    // The unique-CSI property must be present, since its value is dereferenced directly; the
    // comparison ignores case, so "TRUE" also counts.
    return m_props.getProperty(KEY_UNIQUE_CSI).equalsIgnoreCase("true");
  }

  protected void initFromProps(Properties props) throws UnregisteredException, AuthenticationFailure
  {
    // Replaces the property set rather than merging into it, so any anonymous entries set earlier
    // are dropped.
    m_props = props;
    s_log.debug(new StringBuffer("registration info: GCID:UniqueCSI").append(getGCID()).append(":").
        append(m_props.getProperty(KEY_UNIQUE_CSI)).
        toString());
  }

  public static AuthenticationKey instantiate() throws AuthenticationFailure
  {
    AuthenticationKey authKey = null;
    Properties props;

    s_log.debug("AuthenticationKey ctor");
    // Disconnected mode never touches the key file and always yields a
    // DisconnectedAuthenticationKey.
    if (Collector.isDisconnected() == false)
    {
      props = loadKeyFile();
      String registrationMethod = props.getProperty(KEY_REG_METHOD);
      if (registrationMethod != null)
      {
        // Each subclass exposes its registration-method string; an unrecognised value is a hard
        // failure rather than a null result.
        if (registrationMethod.equals(CSIAuthenticationKey.getRegistrationMethodConst()))
        {
          authKey = new CSIAuthenticationKey(props);
        }
        else if (registrationMethod.equals(EmailAuthenticationKey.getRegistrationMethodConst()))
        {
          authKey = new EmailAuthenticationKey(props);
        }
        else if (registrationMethod.equals(AnonAuthenticationKey.getRegistrationMethodConst()))
        {
          authKey = new AnonAuthenticationKey(props);
        }
        else
        {
          throw new AuthenticationFailure(
              new StringBuffer().append("Unknown registration method - ").append(registrationMethod).
                  toString());
        }
      }
      else
      {
        // Check for V2 of authentication key file
        String versionKey = props.getProperty(KEY_VERSION);
        // A file with neither a registration method nor version "2.0" leaves authKey null, so
        // callers must handle a null return.
        if (KEY_VERSION_V2.equals(versionKey))
        {
          authKey = new CSIV2AuthenticationKey(props);
        }
      }
    }
    else
    {
      s_log.debug(" in disconnected mode");
      authKey = new DisconnectedAuthenticationKey();
    }
    return authKey;
  }

  /**
   * A missing file means the collector is not registered and raises UnregisteredException; access
   * or read errors raise AuthenticationFailure instead.
   */
  private static Properties loadKeyFile() throws UnregisteredException, AuthenticationFailure
  {
    FileInputStream in = null;
    String keyFileName = null;

    Properties props = new Properties();
    keyFileName = FileSpec.catfile(new String[]
    { Collector.getCCRConfigHome(), "config", "default", LIVELINK_REGISTRATION_STORE });
    s_log.debug(new StringBuffer("reading authentication data from file ").append(keyFileName).toString());
    try
    {
      in = new FileInputStream(keyFileName);
      props.load(new BufferedInputStream(in));
    }
    catch (SecurityException e)
    {
      throw new AuthenticationFailure("Unable to open Oracle Configuration Manager registration file", e);
    }
    catch (FileNotFoundException e)
    {
      throw new UnregisteredException(); // dont log a warning, keyfile may legitimately not exist
    }
    catch (IOException e)
    {
      throw new AuthenticationFailure("Unable to read Oracle Configuration Manager registration information", e);
    }
    finally
    {
      // Close errors are ignored because the properties have already been read or the failure has
      // already been reported.
      if (in != null)
      {
        try
        {
          in.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    return props;
  }

  private String makeAnonymousColRegPropKey(String collectorType, String hostname)
  {
    // Builds "anonymous_collector_reg*type*hostname*localhost"; for type "T" and hostname "h1" on
    // local host "srv" that is "anonymous_collector_reg*T*h1*srv", so entries are also scoped to
    // the machine running the collector.
    return (new StringBuffer().append("anonymous_collector_reg").append("*")
        .
        append(collectorType).
        append("*").
        append(hostname).
        append("*").
        append(Host.getHostName()).
        toString());
  }

  public void persistKeyFile() throws AuthenticationFailure
  {
    persistKeyFile(m_props);
  }

  protected void persistKeyFile(Properties props) throws AuthenticationFailure
  {
    FileOutputStream out = null;
    String keyFileName = null;

    // Validation runs before the FileOutputStream is opened, because opening truncates the file;
    // an incomplete key therefore leaves the existing store intact.
    validateKey(); // throws AuthenticationFailure if invalid
    keyFileName = FileSpec.catfile(new String[]
    { Collector.getCCRConfigHome(), "config", "default", LIVELINK_REGISTRATION_STORE });
    try
    {
      out = new FileOutputStream(keyFileName);
      // store rewrites the whole file from this property set, with an empty header comment.
      props.store(new BufferedOutputStream(out), "");
    }
    catch (FileNotFoundException e)
    {
      throw new AuthenticationFailure("Unable to persist the registration data", e);
    }
    catch (SecurityException e)
    {
      throw new AuthenticationFailure("Unable to persist the registration data", e);
    }
    catch (IOException e)
    {
      throw new AuthenticationFailure("Unable to persist the registration data", e);
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (IOException e)
        {
        }
      }
    }
    s_log.debug(new StringBuffer("registration info (from XML): ").append(props.getProperty(KEY_GCID)).
        toString());
  }

  public void setAnonymousColRegInfo(String collectorType, String hostname, String version, String regId)
  {
    // Stores "version*regId"; String.valueOf turns a null version into the text "null".
    m_props.setProperty(makeAnonymousColRegPropKey(collectorType, hostname), new
        StringBuffer(String.valueOf(version)).append("*").
        append(regId)
        .
            toString());
  }

  /**
   * Writes into the shared m_props and returns that same object, leaving other entries such as
   * anonymous registrations in place.
   */
  protected Properties setProperties(RegistrationKeyDoc registrationKeyDoc, RegistrationInfo regInfo) throws AuthenticationFailure
  {
    // we just got a new key. Save it and the key id for future persistence and auth.
    // Store the ID and client key in different params in config file.
    // Store the key version also in the config file.
    m_props.put(KEY_STR, registrationKeyDoc.getKey());
    m_props.put(KEY_GCID, registrationKeyDoc.getGCID());
    m_props.put(KEY_DATE, s_dateFormatRegistration.format(new java.util.Date()));
    // Stored as text so that holdsUniqueCSI can read it back with a case-insensitive match on
    // "true".
    m_props.put(KEY_UNIQUE_CSI, (registrationKeyDoc.holdsUniqueCSI()).toString());
    // Version and method come from the subclass, which is how instantiate recognises the file on
    // the next start.
    m_props.put(KEY_VERSION, getKeyVersion());
    m_props.put(KEY_REG_METHOD, getRegistrationMethod());
    return m_props;
  }

  protected void validateKey() throws AuthenticationFailure
  {
    // Checks run in the order version, key, GCID, and the first missing one is reported; the
    // version comes from the subclass, the other two from m_props.
    if (getKeyVersion() == null)
    {
      throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing KeyID");
    }

    if (this.getKey() == null)
    {
      throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing key");
    }

    if (this.getGCID() == null)
    {
      throw new AuthenticationFailure("Incomplete registration. Please register again. Keystate missing gcid");
    }
  }
}
