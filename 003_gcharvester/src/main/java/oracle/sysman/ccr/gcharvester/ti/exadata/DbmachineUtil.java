package oracle.sysman.ccr.gcharvester.ti.exadata;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;

/**
 * Database machines.
 */
public class DbmachineUtil
{
  /** The machine's DBMachineID property, null when it has none. */
  public static String getDbmachineTargetName(Connection conn, String emTargetName)
    throws HarvesterException
  {
    return HarvesterUtil.getTargetProperty(conn, emTargetName, "oracle_dbmachine", "DBMachineID");
  }
}
