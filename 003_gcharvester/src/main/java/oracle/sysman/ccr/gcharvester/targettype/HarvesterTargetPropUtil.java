package oracle.sysman.ccr.gcharvester.targettype;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterSql;
import oracle.sysman.util.jdbc.JDBCUtil;

/**
 * Properties the harvester keeps for a repository target (such as OCM_TARGET_GUID) as
 * 'internal_props' rows of mgmt_ocm_upl_metrics: the property name in table_name, its value in
 * addl_target_info.
 */
public class HarvesterTargetPropUtil
{
  private static final String INSERT_HARVESTER_TARGET_PROP =
    "INSERT INTO mgmt_ocm_upl_metrics (target_name, target_type, snapshot_type, table_name, " +
    "addl_target_info) VALUES (?, ?, 'internal_props', ?, ?)";

  /** Stores each entry of props, replacing an earlier value of the same name. */
  public static void persistHarvesterTargetProperties(Connection conn, Map props,
                                                      String targetName, String targetType)
    throws HarvesterException
  {
    PreparedStatement clear = null;
    PreparedStatement insert = null;
    try
    {
      clear = conn.prepareStatement(HarvesterSql.CLEAR_HARVESTER_TARGET_PROPS);
      insert = conn.prepareStatement(INSERT_HARVESTER_TARGET_PROP);
      for (Iterator it = props.entrySet().iterator(); it.hasNext();)
      {
        Map.Entry e = (Map.Entry) it.next();
        clear.setString(1, targetName);
        clear.setString(2, targetType);
        clear.setString(3, (String) e.getKey());
        clear.executeUpdate();
        insert.setString(1, targetName);
        insert.setString(2, targetType);
        insert.setString(3, (String) e.getKey());
        insert.setString(4, (String) e.getValue());
        insert.executeUpdate();
      }
      if (!conn.getAutoCommit())
        conn.commit();
    }
    catch (SQLException e)
    {
      throw new HarvesterException("Storing harvester properties of " + targetName + " failed: " +
                                   e.getMessage(), e);
    }
    finally
    {
      JDBCUtil.close(clear);
      JDBCUtil.close(insert);
    }
  }
}
