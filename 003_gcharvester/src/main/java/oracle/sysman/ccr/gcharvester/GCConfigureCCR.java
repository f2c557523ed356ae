package oracle.sysman.ccr.gcharvester;

import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.gcharvester.util.NetworkUtil;
import oracle.sysman.eml.ecm.track.TrackUtilities;

/**
 * Configures the OCM installation the harvester uploads with.
 */
public class GCConfigureCCR
{
  /**
   * The My Oracle Support user and customer support identifier stored in the repository's OCM
   * upload properties 'metalink_id' and 'support_id', or null unless both are stored.
   */
  public static String[] getEMMetalinkCredentials(OracleConnection conn)
    throws GCConfigureCCRException
  {
    String user = readProperty(conn, "metalink_id");
    String csi = readProperty(conn, "support_id");
    return (user == null || csi == null) ? null : new String[] { user, csi };
  }

  private static String readProperty(OracleConnection conn, String name)
    throws GCConfigureCCRException
  {
    ArrayList binds = new ArrayList(1);
    binds.add(new Object[] { name });
    try
    {
      ArrayList rows = TrackUtilities.executePreparedStatement(conn,
        HarvesterSql.GET_STRING_PROPERTY, new int[] { 1 }, binds, new int[] { 1 },
        new int[] { 1024 }, false);
      return rows == null ? null : (String) ((Object[]) rows.get(0))[0];
    }
    catch (Exception e)
    {
      throw new GCConfigureCCRException("Reading " + name + " from the repository failed: " +
                                        e.getMessage(), e);
    }
  }

  /**
   * With authenticated set, authenticates credentials ({user, csi}) with OCM and keeps the
   * resulting customer support registration; then switches OCM to connected mode.
   */
  public static void configCCR(OracleConnection conn, boolean authenticated, String[] credentials)
    throws GCConfigureCCRException
  {
    if (authenticated)
    {
      try
      {
        String cipherText = NetworkUtil.ocmEndPoint().authenticate(credentials[0], credentials[1]);
        CSIRegistrationInfo.persist(credentials[1], cipherText);
      }
      catch (Exception e)
      {
        throw new GCConfigureCCRException("Registering with the repository's credentials failed: " +
                                          e.getMessage(), e);
      }
    }
    configCCR(conn);
  }

  /** Switches OCM to connected mode for this process. */
  public static void configCCR(OracleConnection conn) throws GCConfigureCCRException
  {
    UplinkHomeConfig.setConnected();
  }
}
