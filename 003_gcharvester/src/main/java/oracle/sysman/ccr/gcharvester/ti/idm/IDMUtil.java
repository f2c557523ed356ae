package oracle.sysman.ccr.gcharvester.ti.idm;

import java.sql.Connection;

/**
 * Identity management targets keep their repository name in OCM.
 */
public class IDMUtil
{
  public static String getIDMTargetName(String emTargetName, String targetType, Connection conn)
  {
    return emTargetName;
  }
}
