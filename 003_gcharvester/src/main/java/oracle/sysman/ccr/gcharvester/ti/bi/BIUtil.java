/*
 * Works out where a business intelligence target is reported: its home comes from a repository
 * property, while its host and target name pass through unchanged.
 */
package oracle.sysman.ccr.gcharvester.ti.bi;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;

/**
 * Business intelligence instances.
 */
public class BIUtil
{
  /** The instance's OracleHome property, else the current home. */
  public static String getBIOH(String emTargetName, String targetType, Connection conn,
                               String currentHome)
    throws HarvesterException
  {
    String home = HarvesterUtil.getTargetProperty(conn, emTargetName, targetType, "OracleHome");
    // With no OracleHome property, the currentHome passed in is returned unchanged.
    return home == null ? currentHome : home;
  }

  public static String getAdminserverHost(String emTargetName, String targetType, Connection conn,
                                          String currentHost)
  {
    return currentHost;
  }

  public static String getAnalyticsAppTargetName(String emTargetName, String targetType,
                                                 Connection conn)
  {
    return emTargetName;
  }
}
