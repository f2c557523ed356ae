/*
 * Resolves, for one EM target being harvested, the identity OCM needs: OCM target name, host name,
 * home path, timezone, unique id and target properties, then builds one OCM Target per GC context.
 * The main constructor takes either the convergence path, which needs a GC newer than pre-11.2 and
 * a converged type, or a chain of per-type overrides followed by a name fallback chain. It then
 * adds metal level and lifecycle properties and calls getOCMTargetInstance, which publishes the GC
 * context list to the static GCContextManager and leaves the first context current. If any Target
 * comes back without a timezone, the constructor re-runs itself with GMT. Private helpers each run
 * one prepared statement through TrackUtilities on m_connection and read the first column of the
 * first row.
 */
package oracle.sysman.ccr.gcharvester;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.gcontext.GCContext;
import oracle.sysman.ccr.collector.gcontext.GCContextList;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.gcharvester.gcontext.GCContextFactory;
import oracle.sysman.ccr.gcharvester.targettype.HarvesterTargetPropUtil;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergenceUtil;
import oracle.sysman.ccr.gcharvester.ti.bi.BIUtil;
import oracle.sysman.ccr.gcharvester.ti.common.ConvergedTargetTypeManager;
import oracle.sysman.ccr.gcharvester.ti.common.HarvesterTargetProperies;
import oracle.sysman.ccr.gcharvester.ti.database.RacDatabaseUtil;
import oracle.sysman.ccr.gcharvester.ti.exadata.DbmachineUtil;
import oracle.sysman.ccr.gcharvester.ti.exadata.ExadataGridUtil;
import oracle.sysman.ccr.gcharvester.ti.exadata.ExadataUtil;
import oracle.sysman.ccr.gcharvester.ti.idm.IDMUtil;
import oracle.sysman.ccr.gcharvester.ti.self_monitor.EMSystemUtil;
import oracle.sysman.ccr.gcharvester.ti.siebel.SiebelUtil;
import oracle.sysman.ccr.gcharvester.ti.weblogic.WLUtil;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdk.StringUtil;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

/**
 * Collection information for an EM target harvested into GC OCM.
 *
 */
public class GcCollectionInfo
{
// constants

  // Error message when OCM target name is null
  static final String OCM_TARGET_NAME_IS_NULL = "Could not determine OCM target name";

  // Member Variables

  private Connection m_connection = null;
 
  // Target information from EM
  private String     m_emTargetName = null;
  private String     m_emDisplayTargetName = null;
  /**
   * Drives every per-type branch in the constructor, and together with the snapshot type it
   * selects the snapshot metadata when the metric list is rebuilt for a full collection.
   */
  private String     m_harvesterTargetType = null;
  private String     m_harvesterSnapshotType = null;
  /**
   * Set to GMT for host, oracle_home and oracle_vm_server_host targets. It keeps the caller's
   * value even when the GMT retry supplies the targets.
   */
  private String     m_emTargetTimezone = null;
  /**
   * Lowercased when first set and again after all branches, because several branches replace it
   * with values read from the repository.
   */
  private String     m_emHostName = null;
  /**
   * Several target types store the literal "N/A" here, so that the non-empty home check in
   * getOCMTargetInstance passes for targets that have no real home.
   */
  private String     m_emHomePath = null;

  // Target information for GC OCM
  private String     m_ocmTargetName = null;
  /**
   * Besides picking branches, it decides whether the OCM GUID is persisted, and it selects the
   * metadata version passed to each Target.
   */
  private String     m_ocmTargetType = null;
  private String     m_ocmSnapshotType = null;

  /**
   * Replaced with the full metric list of the snapshot when a GC context reports an out-of-place
   * upgrade.
   */
  private ArrayList  m_ocmMetricInfos = null;
  /**
   * Only written and read through its accessor pair; nothing in this class acts on it.
   */
  private boolean m_lastOhMetricIsEmpty = false;

  /**
   * Holds one Target per GC context, or a single Target on pre-11.1 GC; the GMT retry may replace
   * it with the inner instance's list.
   */
  private List m_ocmTargets = null;

  // Constants

  private static final Category s_log = Category.getInstance((GcCollectionInfo.gcCollectionInfoClass == null ? (gcCollectionInfoClass = loadClass("oracle.sysman.ccr.gcharvester.GcCollectionInfo")) : GcCollectionInfo.gcCollectionInfoClass).getName());
 
  // Map from EM target type to OCM target type
  private static final Map emOcmTargetTypeMap = new HashMap();

  /**
   * The map is consulted in getOCMTargetInstance, so an EM oracle_exadata target whose OCM type is
   * oracle_cell also gets its OCM GUID persisted, as if the two types matched.
   */
  static
  {
    emOcmTargetTypeMap.put("oracle_exadata", "oracle_cell");
  }


  // Constructors
 
  /**
   *
   * Creates collection info without a preset OCM target name
   * @param connection Connection to repository
   * @param emTargetName String Target Name from EM
   * @param emDisplayTargetName String EM Display Target Name
   * @param targetAlias String Target alias from EM
   * @param harvesterTargetType String Target Type from EM for accessing metadata
   * @param harvesterSnapshotType String Snapshot Type from EM for accessing metadata
   * @param emTargetTimezone Target timezone from EM
   * @param emHostname String Host Name from EM
   * @param emHomePath Oracle home path from EM
   * @param emUniqueID Oracle home to use for the target instead of the resolved one, may be null
   * @param ocmTargetType String Target Type from GC OCM
   * @param ocmSnapshotType String Snapshot Type
   * @param ocmMetricInfos ArrayList of metrics that should be collected for the target
   *
   * @exception HarvesterException
   */
  GcCollectionInfo(Connection connection, String emTargetName, String emDisplayTargetName,
          String targetAlias, String harvesterTargetType, String harvesterSnapshotType,
          String emTargetTimezone, String emHostname, String emHomePath, String emUniqueID,
          String ocmTargetType, String ocmSnapshotType, ArrayList ocmMetricInfos)
          throws HarvesterException
  {
    // Passes a null preset OCM name, so the name is resolved from scratch by the branches and the
    // fallback chain.
    this(connection, emTargetName, emDisplayTargetName, targetAlias, harvesterTargetType,
            harvesterSnapshotType, emTargetTimezone, emHostname, emHomePath, emUniqueID,
            ocmTargetType, ocmSnapshotType, ocmMetricInfos, null);
  }


  /**
   *
   * Creates collection info
   * @param connection Connection to repository
   * @param emTargetName String Target Name from EM
   * @param emDisplayTargetName String EM Display Target Name
   * @param targetAlias String Target alias from EM
   * @param harvesterTargetType String Target Type from EM for accessing metadata
   * @param harvesterSnapshotType String Snapshot Type from EM for accessing metadata
   * @param emTargetTimezone target timezone from EM
   * @param emHostname String Host Name from EM
   * @param emHomePath Oracle home path from EM
   * @param emUniqueID Oracle home to use for the target instead of the resolved one, may be null
   * @param ocmTargetType String Target Type from GC OCM
   * @param ocmSnapshotType String Snapshot Type
   * @param ocmMetricInfos ArrayList of metrics that should be collected for the target
   * @param ociTargetName String preset Target Name for OCM, may be null
   * @exception HarvesterException
   */
  GcCollectionInfo(Connection connection, String emTargetName, String emDisplayTargetName,
          String targetAlias, String harvesterTargetType, String harvesterSnapshotType,
          String emTargetTimezone, String emHostname, String emHomePath, String emUniqueID,
          String ocmTargetType, String ocmSnapshotType, ArrayList ocmMetricInfos, String ociTargetName)
                  throws HarvesterException
  {
    // These defaults reach getOCMTargetInstance unless a branch marks the host or home as fake or
    // forces proxy mode; uniqueID stays null for most target types.
    boolean isOracleHomeFake = false;
    boolean isHostFake = false;
    boolean isProxyForced = false;
    String uniqueID = null;
    Map targetProperties = null;

    m_connection = connection;
    m_emTargetName = emTargetName;
    m_emDisplayTargetName = emDisplayTargetName;
    m_harvesterTargetType = harvesterTargetType;
    m_harvesterSnapshotType = harvesterSnapshotType;

    // Converged targets override this to true below, whatever the environment says.
    boolean forceGlobalGc = GCHarvesterEnv.isGlobalGCForced();
    // Host and oracle_home targets always use GMT. A host has no home, so "N/A" stands in for it
    // and still passes the empty-home check in getOCMTargetInstance.
    if ("host".equals(m_harvesterTargetType)
            || "oracle_home".equals(m_harvesterTargetType))
    {
      m_emTargetTimezone = "GMT";
      if ("host".equals(m_harvesterTargetType))
      {
        m_emHomePath = "N/A";
      }
      else
      {
        m_emHomePath = emHomePath;
      }
    }
    else
    {
      m_emTargetTimezone = emTargetTimezone;
      m_emHomePath = emHomePath;
    }

    // A null host name stays null here. Unless a branch supplies one, getOCMTargetInstance will
    // reject the target.
    if (emHostname != null)
    {
      m_emHostName = emHostname.toLowerCase();
    }
    // home path handed to the GC context lookup
    String contextHomePath = emHomePath;
    // oHome is the home used for target properties and, unless emUniqueID is given, for the Target
    // itself. It is kept apart from m_emHomePath because the Siebel branch changes only oHome.
    String oHome = m_emHomePath;
    // A preset name, such as the one passed by the GMT retry, skips the fallback chain. Type
    // branches below may still overwrite it.
    m_ocmTargetName = ociTargetName;
    m_ocmTargetType = ocmTargetType;
    m_ocmSnapshotType = ocmSnapshotType;
    m_ocmMetricInfos = ocmMetricInfos;

    try
    {
      // The convergence path is used only on GC newer than pre-11.2, and only when ConvergenceUtil
      // reports the harvester and OCM types as converged; all naming then comes from the converged
      // type info.
      if (!GCVersion.pre11_2GC() && ConvergenceUtil.isConverged(m_harvesterTargetType, m_ocmTargetType, connection))
      {
        // Set convergence provided properties
        ConvergedTargetTypeInfo convergedTargetTypeInfo = ConvergedTargetTypeManager.getConvergedTargetTypeInfo(m_harvesterTargetType);
        // A host target ignores the converged name and uses the lowercased EM host name instead.
        m_ocmTargetName = convergedTargetTypeInfo.getTargetName(m_emTargetName, targetAlias, connection);
        if ("host".equals(m_harvesterTargetType))
        {
          m_ocmTargetName = m_emHostName;
        }
        uniqueID = convergedTargetTypeInfo.getUniqueId(m_emTargetName, connection);
        isOracleHomeFake = convergedTargetTypeInfo.hasFakeOracleHome(connection);
        isHostFake = convergedTargetTypeInfo.hasFakeHost(connection);
        isProxyForced = convergedTargetTypeInfo.isProxyForced();
        // The fake home is written to both m_emHomePath and oHome, so the getter and Target
        // creation agree on it.
        if (isOracleHomeFake)
        {
          oHome = m_emHomePath = convergedTargetTypeInfo.getOracleHome(m_emTargetName, m_emHomePath, connection);
        }
        if (isHostFake)
        {
          m_emHostName = convergedTargetTypeInfo.getHostName(m_emTargetName, m_emHostName, connection);
        }
        // Properties are built only after the name, home, host and unique id are final, so this
        // call must stay last in the branch.
        targetProperties = convergedTargetTypeInfo.getTargetProperties(m_emTargetName,
                                                                       m_ocmTargetName,
                                                                       m_ocmTargetType,
                                                                       oHome,
                                                                       m_emHostName,
                                                                       uniqueID,
                                                                       connection);
        // Create Global GC for converged target types.
        forceGlobalGc = true;
      }
      else
      {
        if ("oracle_vm_server_pool".equals(m_harvesterTargetType) )
        {
          // Both calls read instance properties of the pool target. The host name comes from one
          // property and the unique id from another, and both host and home are marked fake.
          m_emHostName = getOVSPHostName("initial_master_vs_name");
          m_emHomePath  = "N/A";
          oHome = "N/A";
          // Unique id is stored in the vsp_uuid property
          isOracleHomeFake = true;
          isHostFake = true;
          uniqueID= getOVSPHostName("vsp_uuid");
        }
        else if("oracle_vm_server".equals(m_harvesterTargetType))
        {
          m_emHostName = getVSHostName("hostname");
          m_emHomePath = "N/A";
          oHome = "N/A";
          isOracleHomeFake = true;
          isHostFake = true;
          // The unique id is the uppercased MD5 of "name:type:load timestamp", so it changes only
          // if the repository load timestamp of the server changes.
          uniqueID = generateMD5Hash(getOVSUniqueIDString());
        }
        else if("oracle_vm_server_host".equals(m_harvesterTargetType))
        {
          m_emHostName = getVSHostName("hostname");
          m_emHomePath  = "N/A";
          oHome = "N/A";
          // Unlike the other VM types, this one keeps the real host and home flags and forces GMT.
          m_emTargetTimezone = "GMT";
        }
        else if("oracle_vm_guest".equals(m_harvesterTargetType))
        {
          // Uses the home path as a VM identifier. For example, a home path of "abc_1" gives the
          // unique id "abc". Setting contextHomePath to null makes the GC context lookup see no
          // home.
          m_emHostName = getGuestVMHostName("initial_master_vs_name");
          isHostFake = true;
          uniqueID = m_emHomePath.split("_")[0];
          oHome = "N/A";
          isOracleHomeFake = true;
          contextHomePath = null;
        }
        else if ("oracle_cell".equals(m_harvesterTargetType) ||
                 "oracle_exadata".equals(m_harvesterTargetType))
        {
          // A dummy home path gets past the check in getOCMTargetInstance
          final String cellHome = "/opt/oracle/cell";
          // The same literal is stored as both the home path and oHome, because the real cell has
          // no home to report.
          m_emHomePath = cellHome;
          oHome = cellHome;

          String[] cellConfig = ExadataUtil.getCellConfig(m_emTargetName, m_harvesterTargetType,
                                                          m_harvesterSnapshotType, m_connection);
          // Index 0 of the cell config is the machine name, used as the unique id; index 1 is the
          // cell's short host name, used as the OCM name.
          String machineName = cellConfig[0];
          uniqueID = machineName;
          // keep the domain of the EM host name for the cell host name
          final int i = emHostname.indexOf(".");
          String domainName = "";
          if( i != -1 )
          {
            domainName = emHostname.substring(i, emHostname.length());
          }
          m_emHostName = cellConfig[1] + domainName;
          m_ocmTargetName = cellConfig[1];
          isProxyForced = true;
        }
        else if ("oracle_exadata_grid".equals(m_harvesterTargetType))
        {
          // The host name is queried only when the caller gave none. If no machine id is found,
          // the name falls through to the EM target name in the fallback chain and the unique id
          // stays null.
          String dbMachineId = ExadataGridUtil.getDBMachineId(m_connection, m_emTargetName);
          m_emHomePath = "N/A";
          oHome = "N/A";
          m_emHostName = emHostname == null
                         ? ExadataGridUtil.getDBMachineHostName(m_connection, m_emTargetName)
                         : emHostname;
          if (dbMachineId != null)
          {
            m_ocmTargetName = "Exadata Grid " + dbMachineId;
            uniqueID = "exadata_grid_" + dbMachineId;
          }
        }
        else if ("rac_database".equals(m_harvesterTargetType))
        {
          // Only the oracle_exadata_dbsys OCM type is handled here. For example, RAC name "orcl"
          // becomes "orcl_grid", which also serves as the unique id; other OCM types are named in
          // the fallback chain.
          if ( "oracle_exadata_dbsys".equals(m_ocmTargetType))
          {
            m_ocmTargetName = RacDatabaseUtil.getRacTargetName(m_emTargetName, m_connection);
            m_emHomePath = "N/A";
            oHome = "N/A";
            m_emHostName = emHostname;
            m_ocmTargetName = m_ocmTargetName + "_grid";
            uniqueID = m_ocmTargetName;
          }
        }
        else if ("oracle_dbmachine".equals(m_harvesterTargetType))
        {
          // Both sub-branches use "N/A" as home and the raw EM host. With a null machine id, the
          // non-clustergrp branch leaves both name and unique id null, so the fallback chain uses
          // the EM target name.
          String dbMachineId = DbmachineUtil.getDbmachineTargetName(m_connection, m_emTargetName);
          if ("oracle_exadata_clustergrp".equals(m_ocmTargetType))
          {
            m_emHomePath = "N/A";
            oHome = "N/A";
            m_emHostName = emHostname;
            if (dbMachineId != null)
            {
              m_ocmTargetName = "Exadata DatabaseSystem " + dbMachineId;
              uniqueID = "exadata_databasesystem_" + dbMachineId;
            }
          }
          else
          {
            m_emHomePath = "N/A";
            oHome = "N/A";
            m_emHostName = emHostname;
            m_ocmTargetName = dbMachineId;
            uniqueID = m_ocmTargetName;
          }
        }
        else if ("weblogic_j2eeserver".equals(m_harvesterTargetType) ||
                 "weblogic_domain".equals(m_harvesterTargetType) ||
                 "weblogic_cluster".equals(m_harvesterTargetType) ||
                 "j2ee_application".equals(m_harvesterTargetType) ||
                 "oracle_ias_farm".equals(m_harvesterTargetType))
        {
          // All WebLogic-family targets are reported on the admin server's host, flagged as fake.
          m_emHostName = WLUtil.getAdminserverHost(m_emTargetName, m_harvesterTargetType, m_connection, m_emHostName);
          isHostFake = true;
        }
        else if ("siebel_server".equals(m_harvesterTargetType) ||
                 "siebel_component".equals(m_harvesterTargetType) ||
                 "siebel_component_group".equals(m_harvesterTargetType) ||
                 "siebel_gateway".equals(m_harvesterTargetType) )
        {
          // The helper returns the host at index 0 and the home at index 1. Only oHome changes, so
          // getHomePath still returns the EM home.
          ArrayList hostDetails = SiebelUtil.getHostAndOracleHome(m_harvesterTargetType, m_ocmTargetType, m_emTargetName, m_emHostName, oHome, m_connection);
          m_emHostName = (String) hostDetails.get(0);
          oHome = (String) hostDetails.get(1);
        }
      
        // This check sits outside the else-if chain, so weblogic_j2eeserver targets get both the
        // admin server host above and the admin server home here.
        if ("weblogic_j2eeserver".equals(m_harvesterTargetType))
        {
          m_emHomePath = WLUtil.getAdminserverOH(m_emTargetName, m_harvesterTargetType, m_connection, m_emHomePath);
          oHome = m_emHomePath;
          isOracleHomeFake = true;
        }
        // BI instances take both home and host from the admin server, and both are flagged fake.
        if ("oracle_bi_instance".equals(m_harvesterTargetType))
        {
          m_emHomePath = BIUtil.getBIOH(m_emTargetName, m_harvesterTargetType, m_connection, m_emHomePath);
          oHome = m_emHomePath;
          isOracleHomeFake = true;

          m_emHostName = BIUtil.getAdminserverHost(m_emTargetName, m_harvesterTargetType, m_connection, m_emHostName);
          isHostFake = true;
        }

        // The EM repository harvested as an EM system takes its home from the repository; the
        // second call repeats the first and also sets oHome.
        if (m_harvesterTargetType.equals("oracle_emrep") &&
            m_ocmTargetType.equals("oracle_emsystem"))
        {
          m_emHomePath = EMSystemUtil.oracleHome(m_connection);
          oHome = m_emHomePath = EMSystemUtil.oracleHome(m_connection);
          isHostFake = true;
          isOracleHomeFake = true;
        }

        // Reached only when neither a preset nor a type branch produced a name; each type has its
        // own naming rule, with the EM target name as the default.
        if (null == m_ocmTargetName)
        {
          if ("oracle_home".equals(m_harvesterTargetType))
          {
            // target name becomes home name for oracle_home
            m_ocmTargetName = getHomeName();
          }
          else if ("oracle_database".equals(m_harvesterTargetType))
          {
            // Plain database targets take their name from RacDatabaseUtil rather than from the EM
            // target name.
            m_ocmTargetName = RacDatabaseUtil.getDBTargetName(m_emTargetName, m_connection);
          }
          else if ("rac_database".equals(m_harvesterTargetType))
          {
            // The oracle_exadata_dbsys case was already named above, so only other OCM types are
            // resolved here.
            if ( !"oracle_exadata_dbsys".equals(m_ocmTargetType))
            {
              m_ocmTargetName = RacDatabaseUtil.getRacTargetName(m_emTargetName, m_connection);
            }
          }
          else if ("oracle_ias".equals(m_harvesterTargetType))
          {
            // instance name but 1.0.2.* name becomes iASR1_OH
            m_ocmTargetName = getIasName();
          }
          else if ("host".equals(m_harvesterTargetType))
          {
            // for host targets, name becomes hostname
            m_ocmTargetName = m_emHostName;
          }
          else if ("siebel_server".equals(m_harvesterTargetType) ||
                   "siebel_component_group".equals(m_harvesterTargetType) ||
                   "siebel_component".equals(m_harvesterTargetType) ||
                   "siebel_gateway".equals(m_harvesterTargetType) )
          {
            // Siebel targets are renamed from both the harvester and OCM types, so one EM target
            // can get different OCM names for different OCM types.
            m_ocmTargetName = SiebelUtil.getNewTargetName(m_harvesterTargetType, m_ocmTargetType, m_emTargetName,
                                                          m_connection);
          }
          else if ("weblogic_j2eeserver".equals(m_harvesterTargetType) ||
                   "weblogic_domain".equals(m_harvesterTargetType) ||
                   "weblogic_cluster".equals(m_harvesterTargetType) ||
                   "j2ee_application".equals(m_harvesterTargetType))
          {
            m_ocmTargetName = WLUtil.getWLServerTargetName(m_emTargetName, m_harvesterTargetType, m_connection);
          }
          else if ("oracle_ias_farm".equals(m_harvesterTargetType))
          {
            m_ocmTargetName = WLUtil.getFarmTargetName(m_emTargetName, m_connection);
          }
          else if ("oracle_eps_server".equals(m_harvesterTargetType) ||
                   "oracle_federation".equals(m_harvesterTargetType) ||
                   ("oracle_ldap".equals(m_harvesterTargetType) && "oracle_ldap_11g_config".equals(m_harvesterSnapshotType)) ||
                   "oracle_ovd".equals(m_harvesterTargetType))
          {
            // Covers the IDM types; oracle_ldap counts here only for the oracle_ldap_11g_config
            // snapshot and otherwise falls to the default name.
            m_ocmTargetName = IDMUtil.getIDMTargetName(m_emTargetName, m_harvesterTargetType, m_connection);
            if (s_log.isDebugEnabled())
            {
              s_log.debug("IDM Target Name: " + m_ocmTargetName);
            }
          }
          else if("oracle_bi_instance".equals(m_harvesterTargetType))
          {
            m_ocmTargetName = BIUtil.getAnalyticsAppTargetName(m_emTargetName, m_harvesterTargetType,connection);
            if (s_log.isDebugEnabled())
            {
              s_log.debug("oracle_bi_instance Target Name: " + m_ocmTargetName);
            }
          }
          else if (m_harvesterTargetType.equals("oracle_emrep") &&
                   m_ocmTargetType.equals("oracle_emsystem"))
          {
            m_ocmTargetName = EMSystemUtil.targetName(m_connection);
          } 
          else
          {
            // for all other target types the EM target name is used
            m_ocmTargetName = m_emTargetName;
          }
        }
        // target properties are only created when an OCM target name exists
        if (null != m_ocmTargetName)
        {
          // Properties are built only when a name exists; without one, the check just below throws
          // anyway.
          targetProperties = HarvesterTargetProperies.getTargetProperties(m_emTargetName,
                                                                          m_harvesterTargetType,
                                                                          m_ocmTargetName,
                                                                          m_ocmTargetType,
                                                                          oHome,
                                                                          m_emHostName,
                                                                          uniqueID,
                                                                          m_connection);
        }
      }

      // Failed to get Target Name for OCM
      if ((null == m_ocmTargetName) || ("".equals(m_ocmTargetName)))
      {
        // A missing or empty name raises a HarvesterException, which the first catch below
        // rethrows unchanged instead of wrapping.
        String errMsg = OCM_TARGET_NAME_IS_NULL +
          " for EM target / harvester target type / harvester snapshot type = " +
          m_emTargetName + " / " + m_harvesterTargetType + " / " + m_harvesterSnapshotType;
        throw new HarvesterException(errMsg);
      }

      // On 11.2+ GC the property map is always non-null from here on. METAL_LEVEL is stored even
      // when empty, while the lifecycle status is stored only when non-empty.
      if (!GCVersion.pre11_2GC())
      {
        if (null == targetProperties)
        {
          targetProperties = new HashMap();
        }
        targetProperties.put("METAL_LEVEL", getTargetMetalLevel());
        String lifeCyclePropertyValue = getTargetLifeCycle();
        
        if(lifeCyclePropertyValue != null && !lifeCyclePropertyValue.equals("")){
            targetProperties.put("orcl_ccr_lifecycle_status", lifeCyclePropertyValue);
        }      
      }

     // Branches such as the cell, Siebel and WebLogic ones assign host names that were not
     // lowercased, so the normalisation is repeated before the targets are built.
     if (m_emHostName != null)
      {
        m_emHostName = m_emHostName.toLowerCase();
      }
      // The GC context lookup gets the raw EM host and the original home (null for guest VMs),
      // while the Target gets the resolved host and emUniqueID or, failing that, oHome.
      m_ocmTargets = getOCMTargetInstance(connection,
        m_emTargetName,
        m_harvesterTargetType,
        emHostname,
        contextHomePath,
        m_ocmTargetName,
        m_ocmTargetType,
        m_emDisplayTargetName,
        m_emHostName,
        emUniqueID != null ? emUniqueID : oHome,
        isHostFake,
        isOracleHomeFake,
        m_emTargetTimezone,
        TargetMetadataUtil.getTargetMetadata(m_ocmTargetType).getMetadataVersion(),
        uniqueID,
        targetProperties,
        forceGlobalGc,
        isProxyForced);
    }
    catch (HarvesterException he)
    {
      throw he;
    }
    catch (Throwable e)
    {
      // Any other failure, including SAXException and runtime errors from the helper utilities, is
      // logged and wrapped, so callers only see HarvesterException.
      String errMsg = "Failed creating Target object for " + m_emTargetName + " :" + e.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg, e);
      throw new HarvesterException(errMsg, e);
    }

    // the timezone might not be supported, try to create the target objects with GMT again
    boolean containsUnsupportedTZ = false;
    // A Target with a null timezone means its timezone was not accepted; one such Target is enough
    // to trigger the GMT handling.
    for (int i = 0; i < m_ocmTargets.size(); i++)
    {
      if (null == ((Target)m_ocmTargets.get(i)).getTimeZone())
      {
        containsUnsupportedTZ = true;
        break;
      }
    }
    if (containsUnsupportedTZ)
    {
      String errMsg = "Timezone " + getTargetTimezone() +
        " not supported when creating Target object for " +
        getTargetName() +
        ("GMT".equals(getTargetTimezone())
          ? ""
          : "; trying to use GMT...");
      // A target already on GMT has no fallback left, so the failure is final.
      if ("GMT".equals(getTargetTimezone()))
      {
        s_log.error("GC OCM Harvester: " + errMsg);
        throw new HarvesterException(errMsg);
      }
      else
      {
        s_log.warn("GC OCM Harvester: " + errMsg);
        // use GMT timezone
        if (s_log.isDebugEnabled())
        {
          errMsg = "Retrying Target object creation using GMT timezone for " + m_emTargetName;
          s_log.debug("GC OCM Harvester: " + errMsg);
        }
        // The retry passes "GMT" and the already resolved OCM name as the preset, so it resolves
        // the name once more at most. The inner run either returns targets or throws, and only its
        // target list is kept.
        GcCollectionInfo gcci = new GcCollectionInfo(connection, emTargetName,
          emDisplayTargetName, targetAlias, harvesterTargetType, harvesterSnapshotType,
          "GMT", emHostname, emHomePath,
          emUniqueID, ocmTargetType, ocmSnapshotType, ocmMetricInfos,
          m_ocmTargetName);

        m_ocmTargets = gcci.getOcmTargets();
      }
    }
  }


  // Accessor Helper Functions

  Connection getConnection()
  {
    return m_connection;
  }


  /**
   * Function: getTargetName
   * Description: Get Target Name
   *
   * @return String Target Name
   */
  public String getTargetName()
  {
    return m_emTargetName;
  }


  /**
   *
   * Function: getDisplayTargetName
   * Description: Get Display Target Name
   *
   * @return String Display Target Name
   */
  public String getDisplayTargetName()
  {
    return m_emDisplayTargetName;
  }


  /**
   *
   * Function: getTargetType
   * Description: Get Target Type
   *
   * @return String Target Type
   */
  public String getTargetType()
  {
    return m_harvesterTargetType;
  }


  /**
   *
   * Function: getSnapshotType
   * Description: Get Snapshot Type
   *
   * @return String Snapshot Type
   */
  public String getSnapshotType()
  {
    return m_harvesterSnapshotType;
  }


  /**
   *
   * Function: getTargetTimezone
   * Description: Get Target Timezone
   *
   * @return String Target timezone
   */
  public String getTargetTimezone()
  {
    // After a GMT retry this still returns the original timezone, not GMT.
    return m_emTargetTimezone;
  }


  /**
   *
   * Function: getHostName
   * Description: Get Host Name
   *
   * @return String Host Name */

  public String getHostName()
  {
    // Returns the resolved, lowercased host, which may differ from the EM host for fake-host
    // types.
    return m_emHostName;
  }


  /**
   *
   * Function: getHomePath
   * Description: Get Home Path
   *
   * @return String Home Path
   */
  public String getHomePath()
  {
    return m_emHomePath;
  }


  /**
   *
   * Function: getOcmTargetName
   * Description: Get Target Name for GC OCM
   *
   * @return String Target Name for OCM
   */
  public String getOcmTargetName()
  {
    // Never null or empty after construction; the constructor throws instead.
    return m_ocmTargetName;
  }


  /**
   *
   * Function: getOcmTargetType
   * Description: Get GC OCM Target Type
   *
   * @return String GC OCM Target Type
   */
  public String getOcmTargetType()
  {
    return m_ocmTargetType;
  }


  /**
   *
   * Function: getOcmSnapshotType
   * Description: Get GC OCM Snapshot Type
   *
   * @return String GC OCM Snapshot Type
   */
  public String getOcmSnapshotType()
  {
    return m_ocmSnapshotType;
  }


  /**
   *
   * Function: getOcmMetricInfos
   * Description: Get GC OCM Metric Informations
   *
   * @return ArrayList GC OCM Metric Informations
   */
  public ArrayList getOcmMetricInfos()
  {
    // May be a list rebuilt by changeMetricListForFullCollection rather than the one the caller
    // passed in.
    return m_ocmMetricInfos;
  }


  /**
   *
   * getOcmTargets
   */
  public List getOcmTargets()
  {
    // Its first entry is the Target whose GUID is persisted when the OCM type matches the
    // harvester type.
    return m_ocmTargets;
  }


  /**
    * Function: setLastOhMetricIsEmpty
    *
    * @param changedOrderMetricNamesIsEmpty boolean to set changedOrderMetricNamesIsEmpty
    */
  void setLastOhMetricIsEmpty(boolean changedOrderMetricNamesIsEmpty)
  {
    m_lastOhMetricIsEmpty = changedOrderMetricNamesIsEmpty;
  }


  /**
    * Function: getLastOhMetricIsEmpty
    *
    * @return boolean returns status of whether or not the changedOrderMetricNames is empty for last available oh metric.
    */
  boolean getLastOhMetricIsEmpty()
  {
    return m_lastOhMetricIsEmpty;
  }


  // Internal supporting functions

  /**
   *
   * Creates the OCM Target objects for the target, one per GC context
   */
  private List getOCMTargetInstance(Connection connection, String emTargetName,
                                    String harvesterTargetType, String emTargetHostname,
                                    String emhomePath, String ocmTargetName,
                                    String ocmTargetType, String emDisplayTargetName,
                                    String emHostName, String emHomePath,
                                    boolean hostIsFake, boolean ohIsFake,
                                    String timezone, String ocmTSVersion, String uniqueID, 
                                    Map targetProperties, boolean forceGlobalGc, boolean isProxyForced)
                                    throws HarvesterException, SAXException
  {
    // Here emHomePath is the Target home chosen by the caller. Null or empty values cause the
    // target to be skipped through IgnoreTargetException, which the "N/A" placeholders in the
    // constructor avoid.
    if (emHostName == null || emHomePath == null || emHostName.equals("") || emHomePath.equals(""))
    {
      String errMsg = "Skiping target [targetName: " + emTargetName + ", targetType: " + harvesterTargetType +
       "]" + " as oracle home or hostname is null [oh: " + emHomePath + ", host: " + emHostName + "]";
      s_log.warn("GC OCM Harvester: " + errMsg);
      throw new IgnoreTargetException(errMsg);

    }

    List ocmTargets = new ArrayList();
    String errMsg = null;
    // The lookup gets both the raw EM host and home and the resolved ones, plus the fake flags, to
    // decide which GC contexts apply.
    GCContextList gcContexts = GCContextFactory.getGCContext(
        emTargetName, harvesterTargetType, emTargetHostname, emhomePath ,ocmTargetType, emHostName, emHomePath, ohIsFake, hostIsFake, forceGlobalGc, connection);

    List gcContextList = gcContexts.gcContextList();
    if (gcContextList== null || gcContextList.isEmpty())
    {
      errMsg = "GC Context is empty";
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg);
    }
    // The list becomes global state visible through GCContextManager. getOcmTargetsForEMTarget
    // saves and restores the previous list around its own construction for this reason.
    GCContextManager.setGCContext(gcContexts);
   // set default GC context
   gcContexts.setCurrentGCContext((GCContext) gcContextList.get(0));
 
    // Pre-11.1 GC gets a single proxy Target without unique id or properties, and a unique id is
    // rejected outright.
    if (GCVersion.pre11_1GC())
    {
      if (null != uniqueID)
      {
        errMsg = "UNIQUE_ID not supported for GC version less then " +
          "11.1.0.1.0" + "Failed collection for " + ocmTargetName + " (" + ocmTargetType + ")";
        s_log.error("GC OCM Harvester: " + errMsg);
        throw new HarvesterException(errMsg);
      }
      else
      {
        ocmTargets.add(new Target(ocmTargetName, ocmTargetType, false, emDisplayTargetName,
              false, emHostName, emHomePath, null, true, emHostName, timezone, ocmTSVersion));
      }
    }
    else
    {
      // Each Target is created while its own context is current, then the first context is made
      // current again after the loop.
      for (int gcContextIndex = 0; gcContextIndex < gcContextList.size(); gcContextIndex++)
      {
        GCContext gcContext = (GCContext) gcContextList.get(gcContextIndex);
        gcContexts.setCurrentGCContext(gcContext);

        // Forced proxy mode, set for cells and some converged types, turns proxy on in every
        // context.
        boolean agentIsProxy = gcContext.isProxy(); 
        if (isProxyForced)
        {
          // proxy is forced for this target type
          agentIsProxy = isProxyForced;
        }
 
        // The merged map is kept in targetProperties, so it also reaches the Targets of every
        // later context. The metric list is rebuilt from snapshot metadata on each such context.
        if (gcContext.isOutOfPlaceUpgrade()) {
              // Agent was recently out-of-place upgraded:
              // Merge up the new & old target props in the global target props map,
              // then change metric list to do a full collection.
              targetProperties = mergeOutOfPlaceMap(targetProperties, gcContext);
              changeMetricListForFullCollection(connection);              
        }          
          ocmTargets.add(new Target(ocmTargetName, ocmTargetType, false, emDisplayTargetName,
              false, emHostName, emHomePath, null, agentIsProxy, emHostName, timezone, ocmTSVersion, uniqueID, targetProperties));   

      }
      gcContexts.setCurrentGCContext((GCContext) gcContextList.get(0));
    }

    // Persist the OCM target GUID when the OCM target type matches the harvester target type
    if (ocmTargetType.equals(m_harvesterTargetType) ||
        ocmTargetType.equals(emOcmTargetTypeMap.get(m_harvesterTargetType)))
    {
      // The GUID of the first Target is stored as the OCM_TARGET_GUID harvester property of the EM
      // target; the match includes the oracle_exadata to oracle_cell mapping.
      Target ocmTarget = (Target)ocmTargets.get(0);
      Map targetPropMap = new HashMap();
      targetPropMap.put("OCM_TARGET_GUID", ocmTarget.getGUID());
      HarvesterTargetPropUtil.persistHarvesterTargetProperties(connection, targetPropMap,
                                                              m_emTargetName, m_harvesterTargetType);
    }

    return ocmTargets;
  }
  
  /**
   * Returns the map unchanged when the context has no upgrade properties, and the upgrade map
   * itself when there is no target map. Otherwise the five OLD_* keys are dropped and every
   * upgrade entry overwrites the same key, so an upgrade value for a shared key wins.
   */
  private Map mergeOutOfPlaceMap(Map targetPropMap, GCContext gcContext) {
      Map outOfPlaceUpgradeMap = gcContext.outOfPlaceUpgradeProps();
      
      if (null != outOfPlaceUpgradeMap) {
          if (null == targetPropMap)
              targetPropMap = outOfPlaceUpgradeMap;
          else
          {
              // replace the old-value properties with those of the upgrade
              targetPropMap.remove("OLD_NAME");
              targetPropMap.remove(HarvesterTargetProperies.OLD_HOST_PROP);
              targetPropMap.remove(HarvesterTargetProperies.OLD_OH_PROP);
              targetPropMap.remove("OLD_ORACLE_CONFIG_HOME");
              targetPropMap.remove("OLD_UNIQUE_ID");           
              Iterator newPropIter = outOfPlaceUpgradeMap.keySet().iterator();
              while (newPropIter.hasNext()) {
                  String nextKey = (String) newPropIter.next();
                  targetPropMap.put(nextKey, outOfPlaceUpgradeMap.get(nextKey));                  
              }
          }
      }
      return targetPropMap;
  }
  
  /**
   * When snapshot metadata exists, the list is rebuilt from every OCM metric of every EM metric in
   * the snapshot, so nothing is left out. Without metadata the current list is kept.
   */
  private void changeMetricListForFullCollection(Connection conn) throws HarvesterException {
      HarvesterSnapshotMD snapMD = HarvesterMetadata.getInstance((OracleConnection) conn).getSnapshotMD(getTargetType(), getSnapshotType());
      if (null != snapMD) {
      m_ocmMetricInfos = new ArrayList();
      Set searchableMetrics = snapMD.getMetricNames();
      Iterator searchIter = searchableMetrics.iterator();
      while (searchIter.hasNext()) {
          String emMetricName = (String) searchIter.next();          
          HarvesterOCMMetricMD[] ocmMetrics = snapMD.getEMMetricMD(emMetricName).getOCMMetrics();
          for (int ii = 0; ii < ocmMetrics.length; ii++)
              m_ocmMetricInfos.add(ocmMetrics[ii]);
      }
      }
  }

  /**
   *
   * getTargetMetalLevel
   */
  private String getTargetMetalLevel()
    throws HarvesterException
  {
    // Defaults to an empty string, which the constructor stores as METAL_LEVEL when the query
    // returns no result. The query matches the user-defined property whose display name is 'Metal
    // Level'.
    String metalLevel = "";
    String sql = "select p.property_value from mgmt_target_prop_defs d, mgmt$target_properties p where p.target_name = :tn and p.target_type = :tt and p.property_name = d.property_name and p.target_type = d.target_type and d.property_display_name = 'Metal Level' and d.property_name like 'udtp%'";
    // The two CHAR binds fill :tn and :tt in order from the single row of values below.
    int[] bind_types = { Types.CHAR,  Types.CHAR };

    ArrayList bind_values = new ArrayList(1); // just one row
    Object[] row1 = { m_emTargetName, m_harvesterTargetType };
    bind_values.add(row1);

    int[] bind_modes = { ParameterMetaData.parameterModeIn};
    int[] bind_lengths = { 1024 };

    ArrayList lv_rslt = null;
    try
    {
      lv_rslt = TrackUtilities.executePreparedStatement ((OracleConnection)m_connection, sql, bind_types,
                                      bind_values, bind_modes, bind_lengths, false);
    }
    catch (Throwable t)
    {
      String errMsg = "Getting metal level failed: " + t.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, t);
    }

    if (null != lv_rslt) {
        Object[] lv_bind_obj = null;
        // Only the first column of the first row is read; any further rows are ignored.
        lv_bind_obj = (Object[]) lv_rslt.get(0);
        metalLevel = (String) lv_bind_obj[0];
    }
      
    return metalLevel;
  }

  /**
   * Get the target life cycle property
   */
  private String getTargetLifeCycle()
      throws HarvesterException
  {
      // Reads the lifecycle status from the global target properties view by EM name and type.
      String sql = "select lifecycle_status from gc$global_target_properties where target_name = :tn and target_type = :tt";
      int[] bind_types = { Types.CHAR, Types.CHAR };

      ArrayList bind_values = new ArrayList(1); // just one row
      Object[] row1 = { m_emTargetName, m_harvesterTargetType };
      bind_values.add(row1);

      int[] bind_modes = { ParameterMetaData.parameterModeIn };
      int[] bind_lengths = { 1024 };

      ArrayList lv_rslt = null;
      // Stays empty when there is no result, which makes the constructor skip the lifecycle
      // property.
      String lifeCyclePropertyValue = "";

      try {
          lv_rslt = TrackUtilities.executePreparedStatement((OracleConnection) m_connection, sql, bind_types,
              bind_values, bind_modes, bind_lengths, false);
      } catch (Throwable t) {
          String errMsg = "Getting lifecycle for the target failed: " + t.getMessage();
          s_log.error("GC OCM Harvester: " + errMsg);
          throw new HarvesterException(errMsg, t);
      }

      if (null != lv_rslt) {
          Object[] lv_bind_obj = null;
          lv_bind_obj = (Object[]) lv_rslt.get(0);
          lifeCyclePropertyValue = (String) lv_bind_obj[0];
      }
      if (s_log.isDebugEnabled()) {
           s_log.debug("Lifecycle for this target in gc collection info is : " + lifeCyclePropertyValue);
      }
      return lifeCyclePropertyValue;
  }

  /**
   * Function: getHomeName
   * Description: Get target name for the OH target from the target inventory
   *
   * @return String
   */
  private String getHomeName()
    throws HarvesterException
  {
    // The EM target name is matched against a current host_configuration snapshot, and the home
    // path against a container location. The container name found becomes the OCM name; a null
    // result ends in the missing-name exception.
    String homeName = null;
    String sql = "SELECT c.container_name FROM mgmt_ecm_snapshot s, mgmt_inv_container c WHERE s.target_name = :tn " +
                 "AND s.target_type = 'host' AND s.snapshot_type = 'host_configuration' AND s.is_current = 'Y' " +
                 "AND c.snapshot_guid = s.snapshot_guid AND c.container_location = :hp";
    int[] bind_types = { Types.CHAR, Types.CHAR };

    ArrayList bind_values = new ArrayList(1); // just one row
    Object[] row1 = { m_emTargetName, m_emHomePath };
    bind_values.add(row1);

    int[] bind_modes = { ParameterMetaData.parameterModeIn};
    int[] bind_lengths = { 64 };

    ArrayList lv_rslt = null;
    try
    {
      lv_rslt = TrackUtilities.executePreparedStatement ((OracleConnection)m_connection, sql, bind_types,
                                      bind_values, bind_modes, bind_lengths, false);
    }
    catch (Throwable t)
    {
      String errMsg = "Getting home name failed: " + t.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, t);
    }

    if (null != lv_rslt) {
        Object[] lv_bind_obj = null;
        lv_bind_obj = (Object[]) lv_rslt.get(0);
        homeName = (String) lv_bind_obj[0];
    }
    return homeName;
  }


  /**
   * Function: getIasName
   * Description: Get name for the IAS Instance target
   *
   * @return String
   */
  private String getIasName()
    throws HarvesterException
  {
    // Reads the instance Version property of the oracle_ias target to decide the naming scheme.
    String iasName = null;
    String version = null;

    String sql = "SELECT p.property_value " +
                 "FROM mgmt_target_properties p, mgmt_targets t " +
                 "WHERE t.target_name = :tn AND t.target_type = 'oracle_ias' AND t.target_guid = p.target_guid " +
                 "AND p.property_name = 'Version' AND p.property_type = 'INSTANCE'";
    int[] bind_types = { Types.CHAR };

    ArrayList bind_values = new ArrayList(1); // just one row
    Object[] row1 = { m_emTargetName };
    bind_values.add(row1);

    int[] bind_modes    = { ParameterMetaData.parameterModeIn};
    int[] bind_lengths  = { 1024 };

    ArrayList lv_rslt = null;

    try
    {
      lv_rslt = TrackUtilities.executePreparedStatement ((OracleConnection)m_connection, sql, bind_types,
                                      bind_values, bind_modes, bind_lengths, false);
    }
    catch (Throwable t)
    {
      String errMsg = "Getting ias name failed: " + t.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, t);
    }

    if (null != lv_rslt) {
        Object[] lv_bind_obj = null;
        lv_bind_obj = (Object[]) lv_rslt.get(0);
        version = (String) lv_bind_obj[0];
    }
    if ((null != version) && (!"".equals(version)) && (version.startsWith("1.0.2.")))
    {
      iasName = "iASR1_" + m_emHomePath;
    }
    else
    {
      iasName = m_emTargetName;
    }

    return iasName;
  }
  
    /**
   * Function: getOVSPHostName
   * Description: Get an instance property of the OVS Pool target
   *
   * @return String
   */
  private String getOVSPHostName(String propName)
    throws HarvesterException
  {
    // Reads any named instance property of the server pool target. The constructor uses it for
    // both the master server name and the pool UUID.
    String hostName = null;
    String sql = "SELECT p.property_value " +
                 "FROM mgmt_target_properties p, mgmt_targets t " +
                 "WHERE t.target_name = :tn AND t.target_type = 'oracle_vm_server_pool' AND t.target_guid = p.target_guid " +
                 "AND p.property_name = :pn AND p.property_type = 'INSTANCE'";
    int[] bind_types = { Types.CHAR, Types.CHAR};

    ArrayList bind_values = new ArrayList(1); // just one row
    Object[] row1 = { m_emTargetName, propName};
    bind_values.add(row1);

    int[] bind_modes    = { ParameterMetaData.parameterModeIn};
    int[] bind_lengths  = { 1024 };

    ArrayList lv_rslt = null;
    try
    {
      lv_rslt = TrackUtilities.executePreparedStatement ((OracleConnection)m_connection, sql, bind_types,
                                      bind_values, bind_modes, bind_lengths, false);
    }
    catch (Throwable t)
    {
      String errMsg = "Getting host name failed for Oracle Virtual Server Pool: " + t.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, t);
    }
    if (null != lv_rslt)
    {
          Object[] lv_bind_obj = null;
          lv_bind_obj = (Object[]) lv_rslt.get(0);
          hostName = (String) lv_bind_obj[0];
    }
    return hostName;
  }

    /**
     * Finds the server pool of a guest VM through the VM master table, matching the domain name
     * and a VM id taken from the home path by the regular expression in the query. It then reads
     * the named property of that pool.
     */
    private String getGuestVMHostName(String propName)
    throws HarvesterException
  {
    String hostName = null;
    String sql = "SELECT p.property_value " +
                 "FROM mgmt_target_properties p, mgmt_targets t " +
                 "WHERE t.target_guid = " +
                 "(select SERVER_POOL_GUID from  mgmt_virt_vm_master " +
                 "where VM_DOMAIN_NAME = :tn and VM_OVM_ID = regexp_substr(:vcid , '[^_APPEND_]+') ) " +
                 "AND t.target_type = 'oracle_vm_server_pool' " +
                 "AND t.target_guid = p.target_guid " +
                 "AND p.property_name = :pn AND p.property_type = 'INSTANCE'";
    // The three binds fill :tn, :vcid and :pn in order: the EM target name, the home path and the
    // property name.
    int[] bind_types = { Types.CHAR, Types.CHAR, Types.CHAR};

    ArrayList bind_values = new ArrayList(1); // just one row
    Object[] row1 = { m_emTargetName, m_emHomePath, propName};
    bind_values.add(row1);

    int[] bind_modes    = { ParameterMetaData.parameterModeIn};
    int[] bind_lengths  = { 1024 };

    ArrayList lv_rslt = null;
    try
    {
      lv_rslt = TrackUtilities.executePreparedStatement ((OracleConnection)m_connection, sql, bind_types,
                                      bind_values, bind_modes, bind_lengths, false);
    }
    catch (Throwable t)
    {
      String errMsg = "Getting host name failed for Oracle VM Guest Virtual Machine: " + t.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, t);
    }
    if (null != lv_rslt)
    {
          Object[] lv_bind_obj = null;
          lv_bind_obj = (Object[]) lv_rslt.get(0);
          hostName = (String) lv_bind_obj[0];
    }
    return hostName;
  }

  /**
   * Function: getVSHostName
   * Description: Get hostName for the Virtual Server target <agent>
   *
   * @return String
   */
  private String getVSHostName(String propName)
    throws HarvesterException
  {
    // Reads a named instance property of the oracle_vm_server target; both VM server branches pass
    // "hostname".
    String hostName = null;

    String sql = "SELECT p.property_value " +
                 "FROM mgmt_target_properties p, mgmt_targets t " +
                 "WHERE t.target_name = :tn AND t.target_type = 'oracle_vm_server' AND t.target_guid = p.target_guid " +
                 "AND p.property_name = :pn AND p.property_type = 'INSTANCE'";
    int[] bind_types = { Types.CHAR, Types.CHAR};

    ArrayList bind_values = new ArrayList(1); // just one row
    Object[] row1 = { m_emTargetName, propName};
    bind_values.add(row1);

    int[] bind_modes    = { ParameterMetaData.parameterModeIn};
    int[] bind_lengths  = { 1024 };

    ArrayList lv_rslt = null;

    try
    {
      lv_rslt = TrackUtilities.executePreparedStatement ((OracleConnection)m_connection, sql, bind_types,
                                      bind_values, bind_modes, bind_lengths, false);
    }
    catch (Throwable t)
    {
      String errMsg = "Getting host name failed for Oracle Virtual Server : " + t.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, t);
    }

    if (null != lv_rslt)
    {
          Object[] lv_bind_obj = null;
          lv_bind_obj = (Object[]) lv_rslt.get(0);
          hostName = (String) lv_bind_obj[0];
    }

    return hostName;

  }

  /**
   * Digests the string's bytes in the platform default charset, converts the digest with
   * StringUtil and uppercases the result. A missing MD5 provider becomes a HarvesterException.
   */
  private String generateMD5Hash(String value) throws HarvesterException
    {
      String hashString = null;
      try
      {
          MessageDigest md = MessageDigest.getInstance("MD5");

          byte[] md5value = md.digest(value.getBytes());

          hashString = StringUtil.byteArrayToAsciiString(md5value);
          return hashString.toUpperCase();
      }
      catch (NoSuchAlgorithmException nsae)
      {
        throw new HarvesterException("Unable to get MD5 GUID for the string: " + "\n" + value + " " + nsae.getMessage());
      }
  }

  
  /**
   * Function: getOVSUniqueIDString
   * Description: Builds a unique string for the Oracle Virtual Server target from its
   * name, type and load timestamp.
   * @return String
   */
  private String getOVSUniqueIDString()
    throws HarvesterException
  {
    String uniqueString = null;
    // The load timestamp is formatted to whole seconds and parsed back, so the fractional seconds
    // are dropped before the value joins the hash input.
    String sql = "SELECT to_timestamp(to_char(load_timestamp,'DD/MM/YYYY HH24:MI:SS'), 'DD/MM/YYYY HH24:MI:SS') as load_timestamp "+
      "FROM mgmt_targets " + "WHERE target_name = :tn AND target_type = 'oracle_vm_server' ";
    int[] bind_types = { Types.CHAR, Types.CHAR};

    ArrayList bind_values = new ArrayList(1); // just one row
    Object[] row1 = { m_emTargetName};
    bind_values.add(row1);

    int[] bind_modes    = { ParameterMetaData.parameterModeIn};
    int[] bind_lengths  = { 1024 };

    ArrayList lv_rslt = null;

    try
    {
      lv_rslt = TrackUtilities.executePreparedStatement ((OracleConnection)m_connection, sql, bind_types,
                                      bind_values, bind_modes, bind_lengths, false);
    }
    catch (Throwable t)
    {
      String errMsg = "Getting uniqueString failed for Oracle Virtual Server : " + t.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, t);
    }

    if (null != lv_rslt)
    {
          Object[] lv_bind_obj = null;
          lv_bind_obj = (Object[]) lv_rslt.get(0);
          uniqueString = (String) lv_bind_obj[0];
    }

    // The result is always "name:type:timestamp". Without a row, the text "null" takes the
    // timestamp's place, so the hash is still computed.
    return (m_emTargetName + ":"+ m_harvesterTargetType + ":"+ uniqueString);
  }

  /**
   * Gets the OCM targets for the EM target with the given target GUID.
   * @param conn repository connection
   * @param targetGuid target GUID of the EM target
   * @return List of OCM targets
   */
  public static List getOcmTargetsForEMTarget(OracleConnection conn, String targetGuid)
                                              throws HarvesterException
  {
    // Only 11.2+ GC is supported, because the constructor call below relies on that path.
    if (GCVersion.pre11_2GC())
    {
      throw new HarvesterException("pre 11_2GC version not supported");
    }
    // Saves the caller's context list and current context, because the constructor replaces both
    // in GCContextManager.
    GCContextList gcContextList = GCContextManager.getGCContextList();
    GCContext gcContext = GCContextManager.getGCContext();

    // Columns arrive in the query's order: name, type, display name, host, timezone, home and
    // discovered name; only the first row is used.
    Object[] target = (Object[]) (getTargets(conn, targetGuid).get(0));

    int i = 0;
    String tname = (String) target[i++];
    String ttype = (String) target[i++];
    String dname = (String) target[i++];
    String hname = (String) target[i++];
    String tzone = (String) target[i++];
    String hpath = (String) target[i++];
    String disname = (String) target[i++];

    GcCollectionInfo gci =  null;
    try
    {
      // The discovered name serves as the alias and the EM type as harvester, OCM and OCM snapshot
      // type. The home path serves as both home and unique home, with no harvester snapshot type
      // or metrics.
      gci = new GcCollectionInfo(conn, tname, dname, disname, ttype,
                                       null, tzone, hname, hpath, hpath, ttype, ttype, null);
      return gci.getOcmTargets();
    }
    finally
    { 
      // Runs even when construction throws, so the caller's GC context is always restored.
      gcContextList.setCurrentGCContext(gcContext);
      GCContextManager.setGCContext(gcContextList);
    }
  }

  /**
   * Takes one target GUID in hex. The outer joins still return a target that lacks an OracleHome
   * property, with a null home. The home is lowercased when the target's host has a category
   * property containing WINDOWS.
   */
  private static ArrayList getTargets(OracleConnection conn, String targetGuid)
                                      throws HarvesterException
  {
    ArrayList lvWhereBind = new ArrayList(1);
    lvWhereBind.add(new Object[]{new String(targetGuid)});

   try
   {
      return TrackUtilities.executePreparedStatement(conn,
       " SELECT  t.target_name, \n" +
       "         t.target_type, \n" +
       "         t.display_name, \n" +
       "         t.host_name, \n" +
       "         t.timezone_region,\n" +
       "         /* lowercase home path if find host and it runs any kind of Windows */\n" +
       "         COALESCE (\n" +
       "           (SELECT (\n" +
       "              CASE \n" +
       "                WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN\n" +
       "                  NLS_LOWER(p.property_value)\n" +
       "                ELSE p.property_value\n" +
       "              END)\n" +
       "            FROM mgmt_targets t2\n" +
       "            WHERE t2.target_name = t.host_name\n" +
       "            AND t2.target_type = 'host'),\n" +
       "           p.property_value) home,\n" +
       "         t.discovered_name discovered_name\n" + 
       "    FROM mgmt_targets t, \n" +
       "         mgmt_target_properties p\n" +
       "   WHERE t.target_guid = hextoraw(?)\n" +
       "     AND t.target_guid = p.target_guid (+)\n" +
       "     AND 'OracleHome' = p.property_name(+)\n",
       new int[] {ParameterMetaData.parameterModeIn },
       lvWhereBind,
       new int[] {Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR,
                  Types.CHAR, Types.CHAR, Types.CHAR },
       new int[] {256, 64, 256, 256, 64, 1024, 256},
       false);
    } catch (Exception e)
    {
      // Any failure of the lookup, including SQL errors, reaches callers as a HarvesterException.
      String errMsg = "Failed to get targets to process: " + e.getMessage();
      s_log.error("GC OCM Harvester: " + errMsg);
      throw new HarvesterException(errMsg, e);
    }
  }
    /**
     * Loads a class by name.
     * @param className fully qualified class name
     * @return the loaded class
     */
    static  Class loadClass(String className)
    {
        // Serves the s_log initializer; a missing class is turned into NoClassDefFoundError, so
        // class initialization fails instead of going on without a logger.
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * Has no initializer, so the class stored here while s_log is initialized is not reset
     * afterwards.
     */
    static Class gcCollectionInfoClass;
}
