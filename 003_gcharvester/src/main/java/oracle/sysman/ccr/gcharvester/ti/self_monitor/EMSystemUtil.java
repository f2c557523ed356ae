/*
 * Both lookups create a new oracle_emrep description, so they answer as the converged emrep type
 * does.
 */
package oracle.sysman.ccr.gcharvester.ti.self_monitor;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;

/**
 * The management system (oracle_emsystem) that the repository target belongs to.
 */
public class EMSystemUtil
{
  public static String oracleHome(Connection conn) throws HarvesterException
  {
    // The name and current home are passed as null.
    return new HarvesterForEmrepTarget("oracle_emrep").getOracleHome(null, null, conn);
  }

  public static String targetName(Connection conn) throws HarvesterException
  {
    return new HarvesterForEmrepTarget("oracle_emrep").getEMSystemTargetName(conn);
  }
}
