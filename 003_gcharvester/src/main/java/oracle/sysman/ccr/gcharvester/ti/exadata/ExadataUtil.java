package oracle.sysman.ccr.gcharvester.ti.exadata;

import java.sql.Connection;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;

/**
 * Storage cells.
 */
public class ExadataUtil
{
  /**
   * [0] the machine the cell belongs to (its MachineName property, else the cell name), [1] the
   * cell name (the repository name).
   */
  public static String[] getCellConfig(String emTargetName, String targetType, String snapshotType,
                                       Connection conn)
    throws HarvesterException
  {
    String machine = HarvesterUtil.getTargetProperty(conn, emTargetName, targetType, "MachineName");
    return new String[] { machine == null ? emTargetName : machine, emTargetName };
  }
}
