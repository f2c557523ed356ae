/*
 * Siebel placement and naming pass the repository's values through unchanged.
 */
package oracle.sysman.ccr.gcharvester.ti.siebel;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Siebel targets keep their repository name, host and home in OCM.
 */
public class SiebelUtil
{
  /** [0] host, [1] home */
  public static ArrayList getHostAndOracleHome(String targetType, String ocmTargetType,
                                               String emTargetName, String host, String home,
                                               Connection conn)
  {
    // Callers read by position: the host is at index 0 and the home at index 1, and null values
    // are kept as entries.
    ArrayList hostAndHome = new ArrayList(2);
    hostAndHome.add(host);
    hostAndHome.add(home);
    return hostAndHome;
  }

  public static String getNewTargetName(String targetType, String ocmTargetType,
                                        String emTargetName, Connection conn)
  {
    return emTargetName;
  }
}
