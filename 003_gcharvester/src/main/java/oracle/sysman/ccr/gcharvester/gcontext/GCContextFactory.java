package oracle.sysman.ccr.gcharvester.gcontext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.OCMConfigureUtil;

/**
 * The GC contexts a harvested target is uploaded under. The harvester uploads every target under
 * the global GC context: the OCM registration of the management server's own OCM installation,
 * with the target's host and home as upload host and location.
 */
public class GCContextFactory
{
  public static GCContextList getGCContext(String emTargetName, String harvesterTargetType,
                                           String rawHost, String lookupHome, String ocmTargetType,
                                           String host, String home, boolean ohIsFake,
                                           boolean hostIsFake, boolean forceGlobal,
                                           Connection conn)
    throws HarvesterException
  {
    AuthenticationKey key = null;
    try
    {
      key = AuthenticationKey.instantiate();
      if (key == null)
        throw new AuthenticationFailure("Unknown OCM registration key version");
    }
    catch (AuthenticationFailure e)
    {
      throw new HarvesterException("No OCM registration to upload " + emTargetName + " under: " +
                                   e.getMessage(), e);
    }
    List contexts = new ArrayList(1);
    contexts.add(new GlobalContext(key, host, home));
    return new GCContextList(contexts);
  }

  /** The global GC context of one target. */
  static class GlobalContext implements GCContext
  {
    private AuthenticationKey m_key;
    private String m_host;
    private String m_home;

    GlobalContext(AuthenticationKey key, String host, String home)
    {
      m_key = key;
      m_host = host;
      m_home = home;
    }

    public String getClientKey()
    {
      return m_key.getKey();
    }

    public String getOrgId()
    {
      return m_key.getGCID();
    }

    public String getOracleConfigHome()
    {
      return m_home;
    }

    /** The global context is not one of the customer registrations. */
    public long getRegistrationId()
    {
      return 0;
    }

    public String getHostName()
    {
      return m_host;
    }

    public String getOracleHome()
    {
      return m_home;
    }

    public boolean isForceUpload()
    {
      return false;
    }

    public boolean isAuthenticated()
    {
      return !OCMConfigureUtil.ocmInUnauthMode();
    }

    public boolean hasUniqueCSI()
    {
      return m_key.holdsUniqueCSI();
    }

    public Map<String, String> outOfPlaceUpgradeProps()
    {
      return null;
    }

    public boolean isOutOfPlaceUpgrade()
    {
      return false;
    }

    public String getHarvesterSource()
    {
      return HARVESTER_SOURCE_GC;
    }

    /** Harvested targets are reported by the management server on behalf of their hosts. */
    public boolean isProxy()
    {
      return true;
    }
  }
}
