package oracle.sysman.ccr.gcharvester.ti.weblogic;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;

/**
 * WebLogic domains, clusters, servers, applications and farms.
 */
public class WLUtil
{
  public static String getAdminserverHost(String emTargetName, String targetType, Connection conn,
                                          String currentHost)
  {
    return currentHost;
  }

  /** The target's WebLogicHome property, else the current home. */
  public static String getAdminserverOH(String emTargetName, String targetType, Connection conn,
                                        String currentHome)
    throws HarvesterException
  {
    String home = HarvesterUtil.getTargetProperty(conn, emTargetName, targetType, "WebLogicHome");
    return home == null ? currentHome : home;
  }

  /**
   * The repository name from its second slash on, as the association queries name WebLogic
   * targets: "/D1/dom/srv" gives "/dom/srv". A name with fewer slashes is kept.
   */
  public static String getWLServerTargetName(String emTargetName, String targetType,
                                             Connection conn)
  {
    int first = emTargetName.indexOf('/');
    int second = first < 0 ? -1 : emTargetName.indexOf('/', first + 1);
    return second < 0 ? emTargetName : emTargetName.substring(second);
  }

  public static String getFarmTargetName(String emTargetName, Connection conn)
  {
    return emTargetName;
  }
}
