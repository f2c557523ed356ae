package oracle.sysman.ccr.collector.security;

/**
 * Holds the collector's registration key for the commands of one run.
 */
public class SecurityMgr
{
  private static SecurityMgr s_instance = null;
  private AuthenticationKey m_authKey = null;

  private SecurityMgr()
  {
  }

  public static synchronized SecurityMgr getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new SecurityMgr();
    }
    return s_instance;
  }

  /**
   * Loads the key from the key file on first use.
   *
   * @throws UnregisteredException if the collector is not registered
   */
  public synchronized AuthenticationKey getAuthenticationKey() throws AuthenticationFailure
  {
    if (m_authKey == null)
    {
      m_authKey = AuthenticationKey.instantiate();
      if (m_authKey == null)
      {
        throw new AuthenticationFailure("Unknown OCM registration key version");
      }
    }
    return m_authKey;
  }

  /**
   * Installs a newly registered key and writes it to the key file.
   */
  public synchronized void setAuthenticationKey(AuthenticationKey authKey) throws AuthenticationFailure
  {
    authKey.persistKeyFile();
    m_authKey = authKey;
  }

  /**
   * @return the registration id (gcid) of the key, or null if there is no usable key
   */
  public String getCustomerOrgId()
  {
    try
    {
      return getAuthenticationKey().getGCID();
    }
    catch (AuthenticationFailure e)
    {
      return null;
    }
  }

  /**
   * @return the key value, or null if there is no usable key
   */
  public String getAuthenticationKeyString()
  {
    try
    {
      return getAuthenticationKey().getKey();
    }
    catch (AuthenticationFailure e)
    {
      return null;
    }
  }
}
