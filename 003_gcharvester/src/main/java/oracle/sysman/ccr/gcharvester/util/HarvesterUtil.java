package oracle.sysman.ccr.gcharvester.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterSql;
import oracle.sysman.ccr.gcharvester.ti.common.TargetCacheManager;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Logging, repository and network helpers of the harvester.
 */
public class HarvesterUtil
{
  private static final Category s_log = Category.getInstance(HarvesterUtil.class.getName());

  /** Drops the shared OCM end point, so the next upload connects anew. */
  public static void releaseNetworkConnection()
  {
    NetworkUtil.release();
  }

  /** Writes an error to the repository's log; a failure to do so is only logged here. */
  public static void logToRepository(OracleConnection conn, String message)
  {
    CallableStatement stmt = null;
    try
    {
      stmt = conn.prepareCall(HarvesterSql.LOG_ERROR_TO_REP);
      stmt.setString(1, message);
      stmt.execute();
    }
    catch (SQLException e)
    {
      s_log.error("GC OCM Harvester: could not log to the repository: " + e.getMessage());
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }

  public static void logErrorMessage(Category log, Throwable t, String message)
  {
    log.error("GC OCM Harvester: " + message + ": " + t.getMessage(), t);
  }

  /**
   * An instance property of a repository target, null when it has none. Values are kept in the
   * target cache until the job is done with the target.
   */
  public static String getTargetProperty(Connection conn, String targetName, String targetType,
                                         String propertyName)
    throws HarvesterException
  {
    String key = targetName + "/" + targetType + "/" + propertyName;
    if (TargetCacheManager.contains(key))
      return (String) TargetCacheManager.get(key);
    ArrayList binds = new ArrayList(1);
    binds.add(new Object[] { targetName, targetType, propertyName });
    try
    {
      ArrayList rows = TrackUtilities.executePreparedStatement((OracleConnection) conn,
        "SELECT p.property_value FROM mgmt_targets t, mgmt_target_properties p " +
        "WHERE t.target_name = ? AND t.target_type = ? AND t.target_guid = p.target_guid " +
        "AND p.property_name = ?", new int[] { 1, 1, 1 }, binds, new int[] { 1 },
        new int[] { 1024 }, false);
      String value = rows == null ? null : (String) ((Object[]) rows.get(0))[0];
      TargetCacheManager.put(key, value);
      return value;
    }
    catch (Exception e)
    {
      throw new HarvesterException("Getting property " + propertyName + " of " + targetName +
                                   " failed: " + e.getMessage(), e);
    }
  }
}
