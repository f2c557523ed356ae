package oracle.sysman.ccr.gcharvester.targettype;

import java.sql.CallableStatement;
import java.sql.Connection;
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
  /** Stores each entry of props, replacing an earlier value of the same name. */
  public static void persistHarvesterTargetProperties(Connection conn, Map props,
                                                      String targetName, String targetType)
    throws HarvesterException
  {
    CallableStatement call = null;
    try
    {
      call = conn.prepareCall(HarvesterSql.UPDATE_HARVESTER_TARGET_PROPS);
      for (Iterator it = props.entrySet().iterator(); it.hasNext();)
      {
        Map.Entry e = (Map.Entry) it.next();
        call.setString(1, targetName);
        call.setString(2, targetType);
        call.setString(3, (String) e.getKey());
        call.setString(4, (String) e.getValue());
        call.execute();
      }
    }
    catch (SQLException e)
    {
      throw new HarvesterException("Storing harvester properties of " + targetName + " failed: " +
                                   e.getMessage(), e);
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }
}
