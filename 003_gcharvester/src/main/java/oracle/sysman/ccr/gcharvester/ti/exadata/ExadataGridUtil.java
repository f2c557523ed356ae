/*
 * Reads a storage grid's machine id and host from the repository. Both look the grid up by its
 * name and the oracle_exadata_grid type, and a failed host query surfaces as a HarvesterException.
 */
package oracle.sysman.ccr.gcharvester.ti.exadata;

import java.sql.Connection;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.eml.ecm.track.TrackUtilities;

/**
 * Storage grids of a database machine.
 */
public class ExadataGridUtil
{
  /** The grid's DBMachineID property, null when it has none. */
  public static String getDBMachineId(Connection conn, String emTargetName)
    throws HarvesterException
  {
    return HarvesterUtil.getTargetProperty(conn, emTargetName, "oracle_exadata_grid", "DBMachineID");
  }

  /** Host of the grid target, null when unknown. */
  public static String getDBMachineHostName(Connection conn, String emTargetName)
    throws HarvesterException
  {
    ArrayList binds = new ArrayList(1);
    // One bind row holding the target name for the single placeholder.
    binds.add(new Object[] { emTargetName });
    try
    {
      ArrayList rows = TrackUtilities.executePreparedStatement((OracleConnection) conn,
        "SELECT host_name FROM mgmt_targets WHERE target_name = ? AND target_type = " +
        "'oracle_exadata_grid'", new int[] { 1 }, binds, new int[] { 1 }, new int[] { 256 }, false);
      // A null result gives null; otherwise the first column of the first row is returned.
      return rows == null ? null : (String) ((Object[]) rows.get(0))[0];
    }
    catch (Exception e)
    {
      throw new HarvesterException("Getting host of " + emTargetName + " failed: " +
                                   e.getMessage(), e);
    }
  }
}
