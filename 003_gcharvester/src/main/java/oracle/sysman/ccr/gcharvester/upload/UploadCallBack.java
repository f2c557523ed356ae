package oracle.sysman.ccr.gcharvester.upload;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.HarvesterSql;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * Told by the uploader whether one snapshot of a target reached OCM. On success the snapshot's
 * changed flags in mgmt_ocm_upl_metrics are cleared, so it is not sent again until it changes;
 * on failure they stay set and the next job retries. It runs on the upload thread.
 */
public class UploadCallBack
{
  private static final Category s_log = Category.getInstance(UploadCallBack.class.getName());

  private String m_targetName;
  private String m_targetType;
  private String m_home;
  private String m_snapshotType;
  private boolean m_hasMetrics;
  private OracleConnection m_conn;

  /**
   * @param home the snapshot's additional target info (an Oracle home for oracle_home
   *             snapshots), null for the target's own snapshots
   * @param hasMetrics whether any OCM metric was collected for the snapshot
   */
  public UploadCallBack(String targetName, String targetType, String home, String snapshotType,
                        boolean hasMetrics, OracleConnection conn)
  {
    m_targetName = targetName;
    m_targetType = targetType;
    m_home = home;
    m_snapshotType = snapshotType;
    m_hasMetrics = hasMetrics;
    m_conn = conn;
  }

  public void callback(boolean success)
  {
    if (!success)
    {
      s_log.warn("GC OCM Harvester: upload failed for " + m_targetName + " (" + m_targetType +
                 ", " + m_snapshotType + "); it is retried with the next job");
      return;
    }
    if (s_log.isDebugEnabled())
      s_log.debug("GC OCM Harvester: uploaded " + m_targetName + " (" + m_targetType + ", " +
                  m_snapshotType + (m_hasMetrics ? ") with changed metrics" : ")"));
    // The home names the snapshot's rows only where the job took it from addl_target_info.
    boolean nullInfo = m_home == null ||
      !("oracle_home".equals(m_targetType) || "weblogic_domain".equals(m_targetType) ||
        "weblogic_cluster".equals(m_targetType) || "oracle_ias_farm".equals(m_targetType) ||
        "j2ee_application".equals(m_targetType) ||
        ("oracle_vm_guest".equals(m_targetType) && GCVersion.pre11_2GC()));
    // a host's Oracle home is tracked in rows of its host's configuration snapshot
    boolean hostHome = !nullInfo && "oracle_home".equals(m_targetType);
    PreparedStatement stmt = null;
    try
    {
      synchronized (m_conn)
      {
        stmt = m_conn.prepareStatement(nullInfo
          ? HarvesterSql.CLEAR_TARGET_METRICS_W_NULL_ADDL_INFO
          : HarvesterSql.CLEAR_TARGET_METRICS_W_NON_NULL_ADDL_INFO);
        stmt.setString(1, m_targetName);
        stmt.setString(2, hostHome ? "host" : m_targetType);
        stmt.setString(3, hostHome ? "host_configuration" : m_snapshotType);
        if (!nullInfo)
          stmt.setString(4, m_home);
        stmt.executeUpdate();
        if (!m_conn.getAutoCommit())
          m_conn.commit();
      }
    }
    catch (SQLException e)
    {
      HarvesterUtil.logErrorMessage(s_log, e, "Clearing changed metrics of " + m_targetName +
                                    " failed");
    }
    finally
    {
      JDBCUtil.close(stmt);
    }
  }
}
