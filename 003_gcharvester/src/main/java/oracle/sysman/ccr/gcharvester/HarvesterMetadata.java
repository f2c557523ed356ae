package oracle.sysman.ccr.gcharvester;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.ti.common.ConvergedTargetTypeManager;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * The harvester's metadata: which repository snapshot types map to which OCM target and snapshot
 * types, which tables are tracked for them and which queries feed their OCM metrics. It covers the
 * target types the harvester's own code names; the association queries come from HarvesterSql.
 * The repository keeps a copy in mgmt_ocm_upl_md_tbls and mgmt_ocm_upl_periodic_full, stamped
 * with MAJOR_VERSION and MINOR_VERSION.
 */
public class HarvesterMetadata
{
  public static final int MAJOR_VERSION = 8;
  public static final int MINOR_VERSION = 0;

  /** Repository table of the configuration associations. */
  static final String ASSOC_TABLE = "MGMT_ECM_ASSOCIATIONS";
  /** Days after which associations are uploaded again without change. */
  static final float ASSOC_PERIOD_DAYS = (float) 30.0;

  /**
   * Target type, snapshot type, OCM target type, OCM snapshot type and, where the snapshot's
   * associations have a query, that query with its bind layout; then, where the history marks
   * tables of the snapshot, their names.
   */
  private static final Object[][] s_catalog = {
    { "host", "host_configuration", "host", "host_configuration", null, null },
    // the tables RESYNC_CODE and HISTORY_POPULATE_CODE track for each Oracle home of a host
    { "oracle_home", "oracle_home_config", "oracle_home", "oracle_home_config", null, null,
      new String[] { "ECM$HIST_INV_COMPONENTS", "ECM$HIST_INV_PATCHES", "ECM$HIST_INV_PATCHSETS" } },
    { "oracle_vm_server_pool", "oracle_ovm_vsp_config", "oracle_vm_server_pool",
      "oracle_ovm_vsp_config", HarvesterSql.VSP_VM_ASSOC_QUERY, Integer.valueOf(QueryInfo.LAYOUT_TN_TT) },
    { "oracle_vm_server", "oracle_ovm_vs_config", "oracle_vm_server", "oracle_ovm_vs_config",
      HarvesterSql.VS_ASSOC_QUERY, Integer.valueOf(QueryInfo.LAYOUT_TN_TT) },
    { "oracle_vm_guest", "oracle_ovm_vm_config", "oracle_vm_guest", "oracle_ovm_vm_config",
      HarvesterSql.GVM_HOST_ASSOC_QUERY, Integer.valueOf(QueryInfo.LAYOUT_TN) },
    { "weblogic_domain", "weblogic_domain_config", "weblogic_domain", "weblogic_domain_config",
      HarvesterSql.WLDOMAIN_ASSOC_QUERY, Integer.valueOf(QueryInfo.LAYOUT_TN_TT) },
    { "weblogic_j2eeserver", "weblogic_j2eeserver_config", "weblogic_j2eeserver",
      "weblogic_j2eeserver_config", HarvesterSql.WLSERVER_ASSOC_QUERY, Integer.valueOf(QueryInfo.LAYOUT_TN_TT) },
    { "weblogic_cluster", "weblogic_cluster_config", "weblogic_cluster", "weblogic_cluster_config",
      HarvesterSql.WLCLUSTER_ASSOC_QUERY, Integer.valueOf(QueryInfo.LAYOUT_TN_TT) },
    { "oracle_ias_farm", "oracle_ias_farm_config", "oracle_ias_farm", "oracle_ias_farm_config",
      HarvesterSql.FARM_ASSOC_QUERY, Integer.valueOf(QueryInfo.LAYOUT_TN_TT) },
    { "j2ee_application", "j2ee_application_config", "j2ee_application", "j2ee_application_config",
      HarvesterSql.J2EE_APP_ASSOC_QUERY, Integer.valueOf(QueryInfo.LAYOUT_TN_TT) },
    { "oracle_emrep", "oracle_emrep_config", "oracle_emrep", "oracle_emrep_config", null, null },
  };

  private static final Category s_log = Category.getInstance(HarvesterMetadata.class.getName());
  private static HarvesterMetadata s_instance = null;

  /** "targetType/snapshotType" to HarvesterSnapshotMD, in catalog order */
  private Map m_snapshots = new LinkedHashMap();

  private HarvesterMetadata(OracleConnection conn) throws HarvesterException
  {
    List all = getBuiltInSnapshotMDs(null);
    // a converged type supplies its own snapshot metadata in place of the built-in entries
    for (int i = 0; i < s_catalog.length; i++)
    {
      String tt = (String) s_catalog[i][0];
      ConvergedTargetTypeInfo info = ConvergedTargetTypeManager.getConvergedTargetTypeInfo(tt);
      if (info != null)
      {
        for (Iterator it = all.iterator(); it.hasNext();)
          if (tt.equals(((HarvesterSnapshotMD) it.next()).getHarvesterTargetType()))
            it.remove();
        all.addAll(info.getHarvesterSnapshotMDs(conn));
      }
    }
    for (Iterator it = all.iterator(); it.hasNext();)
    {
      HarvesterSnapshotMD md = (HarvesterSnapshotMD) it.next();
      m_snapshots.put(md.getHarvesterTargetType() + "/" + md.getHarvesterSnapshotType(), md);
    }
  }

  public static synchronized HarvesterMetadata getInstance(OracleConnection conn)
    throws HarvesterException
  {
    if (s_instance == null)
      s_instance = new HarvesterMetadata(conn);
    return s_instance;
  }

  /**
   * New snapshot metadata objects of the catalog, of one target type or (null) of all.
   */
  public static List getBuiltInSnapshotMDs(String targetType)
  {
    List list = new ArrayList();
    for (int i = 0; i < s_catalog.length; i++)
    {
      final Object[] e = s_catalog[i];
      if (targetType != null && !targetType.equals(e[0]))
        continue;
      HarvesterSnapshotMD md = new HarvesterSnapshotMD((String) e[0], (String) e[1],
                                                       (String) e[2], (String) e[3]);
      if (e[4] != null)
      {
        QueryInfo assoc = new QueryInfo() {
          public String getMetricName()
          {
            return "ECM_ASSOCIATIONS";
          }

          public String getQuery()
          {
            return (String) e[4];
          }

          public int getParameterLayout()
          {
            return ((Integer) e[5]).intValue();
          }

          public int getColumnCount()
          {
            return 4;
          }
        };
        md.addEMMetricMD(new HarvesterEMMetricMD(ASSOC_TABLE, HarvesterEMMetricMD.KIND_PERIODIC,
          ASSOC_PERIOD_DAYS, new HarvesterOCMMetricMD[] { new HarvesterOCMMetricMD(assoc) }));
      }
      for (int t = 0; e.length > 6 && t < ((String[]) e[6]).length; t++)
        md.addEMMetricMD(new HarvesterEMMetricMD(((String[]) e[6])[t],
          HarvesterEMMetricMD.KIND_HISTORY, 0, new HarvesterOCMMetricMD[0]));
      list.add(md);
    }
    return list;
  }

  /** null when the pair is unknown */
  public HarvesterSnapshotMD getSnapshotMD(String targetType, String snapshotType)
  {
    return (HarvesterSnapshotMD) m_snapshots.get(targetType + "/" + snapshotType);
  }

  /**
   * Compares the code's metadata version with the repository's copy: -2 the management server is
   * older than the harvester supports, 100 the repository holds no metadata, 2 its major version
   * is older, 1 its minor version is older, 0 equal, -1 the repository's copy is newer. The
   * management server's version read here is the one GCVersion reports from then on.
   */
  public static int compareVersionVsRepository(OracleConnection conn) throws HarvesterException
  {
    ArrayList rows = null;
    try
    {
      rows = TrackUtilities.executePreparedStatement(conn, HarvesterSql.GET_OMS_VERSION, null, null,
                                                     new int[] { 1 }, new int[] { 64 }, false);
      GCVersion.setOMSVersion(rows == null ? null : (String) ((Object[]) rows.get(0))[0]);
      if (GCVersion.unsupportedGC())
        return -2;
      rows = TrackUtilities.executePreparedStatement(conn,
        HarvesterSql.GET_REPOSITORY_METADATA_VERSION, null, null, new int[] { 2, 2 },
        new int[] { 0, 0 }, false);
    }
    catch (Exception e)
    {
      String msg = "Failed to read the harvester metadata version from the repository: " +
        e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg, e);
    }
    Object[] row = (Object[]) rows.get(0);
    if (row[0] == null)
      return 100;
    int major = ((Integer) row[0]).intValue();
    int minor = row[1] == null ? -1 : ((Integer) row[1]).intValue();
    if (major != MAJOR_VERSION)
      return major < MAJOR_VERSION ? 2 : -1;
    if (minor != MINOR_VERSION)
      return minor < MINOR_VERSION ? 1 : -1;
    return 0;
  }

  /**
   * Replaces the repository's copy of the metadata: clears both tables, inserts one row per
   * tracked table (and one per periodic table) and stamps the version.
   */
  public void populateRepository(OracleConnection conn) throws HarvesterException
  {
    String step = "clear";
    CallableStatement call = null;
    PreparedStatement md = null;
    PreparedStatement periodic = null;
    try
    {
      call = conn.prepareCall(HarvesterSql.CLEAR_MD_TBLS);
      call.execute();
      JDBCUtil.close(call);
      step = "insert";
      md = conn.prepareStatement(HarvesterSql.POPULATE_MD_TBL);
      periodic = conn.prepareStatement(HarvesterSql.POPULATE_PERIODIC_FULL_TBL);
      for (Iterator it = m_snapshots.values().iterator(); it.hasNext();)
      {
        HarvesterSnapshotMD snap = (HarvesterSnapshotMD) it.next();
        for (Iterator t = snap.getMetricNames().iterator(); t.hasNext();)
        {
          HarvesterEMMetricMD em = snap.getEMMetricMD((String) t.next());
          md.setString(1, snap.getHarvesterTargetType());
          md.setString(2, snap.getHarvesterSnapshotType());
          md.setString(3, em.getTableName());
          md.setInt(4, em.getKind());
          md.executeUpdate();
          if (em.getKind() == HarvesterEMMetricMD.KIND_PERIODIC)
          {
            periodic.setString(1, snap.getHarvesterTargetType());
            periodic.setString(2, snap.getHarvesterSnapshotType());
            periodic.setString(3, em.getTableName());
            periodic.setFloat(4, em.getMaxDiffDays());
            periodic.executeUpdate();
          }
        }
      }
      step = "version";
      call = conn.prepareCall(HarvesterSql.UPDATE_METADATA_VERSION);
      call.setInt(1, MAJOR_VERSION);
      call.setInt(2, MAJOR_VERSION);
      call.setInt(3, MINOR_VERSION);
      call.setInt(4, MINOR_VERSION);
      call.execute();
    }
    catch (SQLException e)
    {
      String msg = "Failed to populate harvester metadata in the repository (" + step + "): " +
        e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg, e);
    }
    finally
    {
      JDBCUtil.close(call);
      JDBCUtil.close(md);
      JDBCUtil.close(periodic);
    }
  }

  /**
   * Adds the targets of target types new in the metadata to the tracking table.
   */
  public void populateNewTargetsInRepository(OracleConnection conn) throws HarvesterException
  {
    CallableStatement call = null;
    try
    {
      call = conn.prepareCall(HarvesterJobUtils.getQuery("ADD_TARGETS_FOR_NEW_TT"));
      call.execute();
    }
    catch (SQLException e)
    {
      String msg = "Failed to add targets of new target types: " + e.getMessage();
      s_log.error("GC OCM Harvester: " + msg);
      throw new HarvesterException(msg, e);
    }
    finally
    {
      JDBCUtil.close(call);
    }
  }
}
