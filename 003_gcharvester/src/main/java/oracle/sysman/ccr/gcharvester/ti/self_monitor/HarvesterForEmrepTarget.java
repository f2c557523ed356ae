/*
 * Extends the harvester's repository-target metadata and answers host, Oracle home and name
 * lookups for the EM repository target. getHarvesterSnapshotMDs takes the inherited snapshot list
 * and adds extra periodic and feature-usage metrics to every oracle_emrep_config snapshot. It then
 * appends a separate EM system snapshot. The lookup methods each call setValuesFromRepository
 * first, which runs one UNION query on the given connection and refills the instance fields they
 * read. Those fields therefore reflect the most recent call on this object.
 */
package oracle.sysman.ccr.gcharvester.ti.self_monitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.sysman.ccr.gcharvester.HarvesterEMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterException;
import oracle.sysman.ccr.gcharvester.HarvesterOCMMetricMD;
import oracle.sysman.ccr.gcharvester.HarvesterSnapshotMD;
import oracle.sysman.ccr.gcharvester.IgnoreTargetException;
import oracle.sysman.ccr.gcharvester.QueryInfo;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergedTargetTypeInfo;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

public class HarvesterForEmrepTarget extends ConvergedTargetTypeInfo
{
  /**
   * Holds "TRUE" or "FALSE", decoded from v$instance.parallel; it is not cleared before a reload,
   * so it keeps an earlier value if a later query fails.
   */
  private String m_isCrossHost;
  private String m_oracleHome;
  private String m_hostName;
  private String m_targetName;
  private String m_emsystemName;
  /**
   * Lower-cased host name from v$instance, used as a fallback host and as the default OLD_HOST.
   */
  private String m_hostName_vInstance;
  /**
   * host_name of the oracle_emrep target row, reported as OLD_HOST for target types other than
   * oracle_emrep.
   */
  private String m_omsHostName;

  private static final Category sLog = Category.getInstance( HarvesterForEmrepTarget.class.getName());

  /**
   * Reported as OLD_ORACLE_HOME on every call and returned by getOracleHome when no OracleHome
   * property was read.
   */
  private static String DB_ORACLE_HOME_NOT_AVAIL="NA";

  public HarvesterForEmrepTarget( String targetType )
  {
     super ( targetType );
  } 
	
  /**
   * Loop through all HarvesterSnapshotMDs and add 
   * Periodic metrics ( and TargetFU metrics ) for all HarvesterSnapshotMDs of type oracle_emrep_config
   * @param conn
   * @return List
   * @throws HarvesterException
   */
  public List getHarvesterSnapshotMDs(Connection conn) throws HarvesterException
  {
	// The inherited list is changed in place and returned, so callers get the same list object
	// with the additions.
	List snapshotMDList = super.getHarvesterSnapshotMDs(conn);
	// The system snapshot is appended only after this loop ends, so it never receives the periodic
	// or feature-usage metrics added here.
	Iterator iter = snapshotMDList.iterator();
	HarvesterSnapshotMD hMD = null;
	while ( iter.hasNext() )
	{
	  hMD = (HarvesterSnapshotMD)iter.next();
	  if (hMD.getHarvesterSnapshotType().equals("oracle_emrep_config"))
	  {
	    //Add new periodic metrics
	    hMD.addEMMetricMD(this.getPeriodicMetric());		

		//  Add necessary targetFU metrics to oracle_emrep_config snapshot
            hMD.addEMMetricMD(this.getTargetFUMetric());
	  }
	}

	//Add System Snapshot
	snapshotMDList.add(this.getEMSystemSnapshot());
	return snapshotMDList;
  }
	
  /**
   * Bundles three OCM queries into one periodic EM metric, MGMT_ECM_ASSOCIATIONS, which is
   * re-uploaded after 30 days even when unchanged; a new object is built on each call.
   */
  public HarvesterEMMetricMD getPeriodicMetric()
  {
    // make sure this metric is uploaded every 30 days if no change
    float max_diff_days = (float)30.0;
    HarvesterOCMMetricMD ecm_assoc = null;
    HarvesterOCMMetricMD ecm_emixcfg = null;
    HarvesterOCMMetricMD ecm_page_usage = null;

    // Association of the repository target with its database
    QueryInfo ecmAssocQInfo = new QueryInfo() {

      public String getMetricName( ) 
      {
	return "ECM_ASSOCIATIONS";
      }

      public String getQuery() 
      {
	// target_property is built as host:DBName:OracleHome from two property rows of the repository
	// target. The exists clause binds :tn and :tt as set by LAYOUT_TN_TT, so no rows come back
	// when that target is absent.
	String qry = " select 'connects_to' assoc_type , " +
	      " null target_name, "  +
              " tgt.target_type target_type, " +
	      " tgt.host_name||':'|| " +
	      " prop2.property_value ||':'|| " +
	      " prop.property_value target_property " +
	      " from mgmt_targets tgt, "+
	      " mgmt_target_properties prop, " +
	      " mgmt_target_properties prop2 " +
	      " where tgt.target_guid = mgmt_admin_data.get_em_repos_target_guid " +
	      "   and tgt.target_guid = prop.target_guid " +
	      "   and tgt.target_guid = prop2.target_guid " +
	      "   and prop.property_name = 'OracleHome' " +
	      "   and prop2.property_name = 'DBName' "+
   	      "   and exists (select 1 from mgmt_targets " + 
                " where target_name = :tn and target_type = :tt ) ";
        return qry;
      }

      public int getParameterLayout() 
      {
        return QueryInfo.LAYOUT_TN_TT;
      }

      public int getColumnCount() 
      {
        return 4;
      }

    };

    QueryInfo emrepConfigQInfo = new QueryInfo() {

      public String getMetricName( ) 
      {
	return "emrep_RepositoryConfig";
      }

      public String getQuery() 
      {
		    
	// Maps component_mode CENTRAL to 'Grid Control' and SYSAUX to 'DB CONTROL', and passes any
	// other mode through unchanged.
	return " select DECODE(upper(trim(component_mode)), 'CENTRAL','Grid Control', 'SYSAUX','DB CONTROL',component_mode) repos_type, version " +
	" from mgmt_versions where component_name='CORE' " +
	" and exists (select 1 from mgmt_targets " + 
        " where target_name = :tn and target_type = :tt ) ";

      }

      public int getParameterLayout() 
      {
        return QueryInfo.LAYOUT_TN_TT;
      }

      public int getColumnCount() 
      {
        return 2;
      }

    };


    QueryInfo pageUsageQInfo = new QueryInfo() {
      public String getMetricName( ) 
      {
	return "EM_PAGE_USAGE";
      }

     public String getQuery() 
     {
      
       // The inner view sorts by summed count before rownum < 51 is applied, so the result is the
       // top 50 pages by usage. A null pack_label is grouped and reported as NO_PACK.
       String qry = " select pack_label, src_id, count, last_accessed_ts " + 
         " from ( " +
         " SELECT NVL(pack_label,'NO_PACK') pack_label, src_id, SUM(count) count, MAX(last_used_timestamp) last_accessed_ts " +
         " FROM mgmt_license_usage_history " +
         " WHERE src_type = 1 " +
         " GROUP BY pack_label, src_id " +
         " ORDER BY count DESC " +
         " ) where rownum < 51 " + 
         " and exists (select 1 from mgmt_targets " + 
         " where target_name = :tn and target_type = :tt ) ";
       return qry;
     }

     public int getParameterLayout() 
     {
        return QueryInfo.LAYOUT_TN_TT;    
     }
     public int getColumnCount() 
     {
		
        return 4;
     }
    } ;

    ecm_assoc = new HarvesterOCMMetricMD(ecmAssocQInfo);
    ecm_emixcfg = new HarvesterOCMMetricMD(emrepConfigQInfo);
    ecm_page_usage = new HarvesterOCMMetricMD(pageUsageQInfo);

    HarvesterOCMMetricMD[] emPeriodicOCMs = {ecm_assoc, ecm_emixcfg,ecm_page_usage};
    return new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", HarvesterEMMetricMD.KIND_PERIODIC,max_diff_days, emPeriodicOCMs);
  } // getPeriodicMetric


  /**
   * Wraps the feature-usage query in its own periodic EM metric, re-uploaded after 7 days when
   * unchanged.
   */
  public HarvesterEMMetricMD getTargetFUMetric()
  {
    // make sure this metric is uploaded every 7 days if no change
    float max_diff_days = (float) 7.0;

    HarvesterOCMMetricMD ecm_targetFU = null;

    //  Get Target Feature Usage Query
    QueryInfo targetFUQInfo = new QueryInfo() 
    {
        public String getMetricName( ) 
        {
          return "target_feature_usage";
        }

        public String getQuery() 
        {
 	  // The LATEST join keeps only each feature/target pair's newest sample, so older samples do
 	  // not inflate the counts. If ISUSED is 0 or 1, five latest rows with three used give
 	  // USED_COUNT 3 and NOT_USED_COUNT 2. COLLECTION_MODE 1 maps to 0 and 2 maps to 1.
 	  String qry = "SELECT FREG.FEATURE_ID, FREG.FEATURE_NAME NAME, T.TARGET_TYPE, DECODE(FREG.COLLECTION_MODE, 1, 0, 2, 1) IS_LICENSE_PACK, SUM(FSTAT.ISUSED) USED_COUNT, COUNT(*) -  SUM(FSTAT.ISUSED) NOT_USED_COUNT "+
		"FROM MGMT_FU_STATISTICS FSTAT JOIN MGMT_FU_REGISTRATIONS FREG ON FREG.FEATURE_ID = FSTAT.FEATURE_ID "+ 
		"JOIN MGMT_TARGETS T ON T.TARGET_GUID = FSTAT.TARGET_GUID "+
		"JOIN ( "+
		"SELECT FSTAT.FEATURE_ID, FSTAT.TARGET_GUID, MAX(FSTAT.LAST_SAMPLE_DATE) LAST_SAMPLE_DATE "+
		"FROM MGMT_FU_STATISTICS  FSTAT JOIN MGMT_FU_REGISTRATIONS FREG ON FREG.FEATURE_ID = FSTAT.FEATURE_ID "+ 
		"GROUP BY FSTAT.FEATURE_ID, FSTAT.TARGET_GUID "+ 
		") LATEST on FSTAT.FEATURE_ID = LATEST.FEATURE_ID and FSTAT.TARGET_GUID = LATEST.TARGET_GUID and FSTAT.LAST_SAMPLE_DATE = LATEST.LAST_SAMPLE_DATE "+
		"GROUP BY T.TARGET_TYPE, FREG.FEATURE_ID, FREG.FEATURE_NAME, FREG.COLLECTION_MODE "+
		"ORDER BY T.TARGET_TYPE, FREG.FEATURE_ID, FREG.COLLECTION_MODE";
          return qry;
        }

        public int getParameterLayout() 
        {
          // No bind variables, so the query covers every target in the repository rather than the
          // one being harvested.
          return QueryInfo.LAYOUT_NONE;
        }

        public int getColumnCount() 
        {
          return 6;
        }

      };

      ecm_targetFU = new HarvesterOCMMetricMD(targetFUQInfo);
      HarvesterOCMMetricMD[] emTargetFUOCMs = {ecm_targetFU};

      // Create Target Feature Usage metric
      return new HarvesterEMMetricMD("MGMT_TARGET_FU_ECM", HarvesterEMMetricMD.KIND_PERIODIC, max_diff_days, emTargetFUOCMs);
  } // getTargetFUMetric

  /**
   * Of the parameters, only emTargetType and repos_conn affect the result.
   */
  public Map getTargetProperties(String targetOwner, String targetName, String emTargetType, String monitorXml, String nameOwnerPairFromDependency, String dependencyType, Connection repos_conn) throws HarvesterException
  {
    Map targetProperties = new HashMap();
    setValuesFromRepository(repos_conn);

    // OCM_CROSS_HOST is left out when no CROSS_HOST value has been read on this object.
    if (m_isCrossHost != null)
    targetProperties.put("OCM_CROSS_HOST", m_isCrossHost); //crossHost or non-crossHost

    targetProperties.put("OLD_ORACLE_HOME", DB_ORACLE_HOME_NOT_AVAIL);
    // OLD_HOST defaults to the v$instance host, then is overwritten with the OMS host for a null
    // type or any type other than oracle_emrep.
    targetProperties.put("OLD_HOST",m_hostName_vInstance);
    // Targets other than oracle_emrep report the OMS host as the old host
    if (emTargetType == null || !emTargetType.equals("oracle_emrep"))
        targetProperties.put("OLD_HOST",m_omsHostName);

    return targetProperties;
  }

  /**
   * Always true; the Oracle home reported for this target comes from getOracleHome below.
   */
  public boolean hasFakeOracleHome( Connection repos_conn )
  throws HarvesterException
  {
    return true;
  }

  public String getOracleHome(String name, String targetType, Connection repos_conn)
  throws HarvesterException
  {
    setValuesFromRepository(repos_conn);
    // A missing OracleHome property becomes "NA", matching OLD_ORACLE_HOME.
    return ( m_oracleHome == null ) ? DB_ORACLE_HOME_NOT_AVAIL : m_oracleHome;
  }

  public boolean hasFakeHost( Connection repos_conn )
  throws HarvesterException
  {
    return true;
  }

  public String getHostName(String name, String targetType, Connection repos_conn)
  throws HarvesterException
  {
    setValuesFromRepository(repos_conn);
    // Prefers the MachineName property and falls back to the v$instance host. When both are null,
    // for example after a failed query, the target is skipped by throwing IgnoreTargetException.
    if (m_hostName == null && m_hostName_vInstance ==null)
    throw new IgnoreTargetException("Unable to find Host Name for oracle_emrep target.");
    else
    return (m_hostName == null)?m_hostName_vInstance:m_hostName;
  }

  public String getTargetName(String name, String targetType, Connection repos_conn)
  throws HarvesterException
  {
    setValuesFromRepository(repos_conn);
    // The database name plus "_emrep", e.g. ORCL gives ORCL_emrep; null if no TargetName row has
    // been read yet.
    return m_targetName;
  }

  /**
   * Package-private; returns the database name plus "_EM", filled by the same query.
   */
  String getEMSystemTargetName( Connection repos_conn ) throws HarvesterException
  {
    setValuesFromRepository(repos_conn);
    return m_emsystemName;
  }

  /**
   * Builds a snapshot whose only metric is an MGMT_ECM_ASSOCIATIONS periodic metric with a 30-day
   * maximum gap.
   */
  private HarvesterSnapshotMD getEMSystemSnapshot()
  {
    HarvesterSnapshotMD systemSnapMD = new HarvesterSnapshotMD( "oracle_emrep", "orcl_tp_config", "oracle_emsystem", 
                                                                      "system_config" );

    // MGMT_ECM_ASSOCIATIONS
    QueryInfo emPeriodicQInfo = new QueryInfo(){
      public String getMetricName(){
        return "ECM_ASSOCIATIONS";
      }

      /*
       Associations of the EM system with its agents, beacons, OMS instances and repository.
      */
      public String getQuery(){
        // Four union branches list what the EM system contains or is defined by. They cover agents
        // and beacons by name, and OMS targets as name?OracleHome. They also cover the repository
        // as host:database name, and a defined_by row naming database_emrep. The outer exists
        // gates all rows on the harvested target.
        String qry = " select * from (" +
          "   SELECT 'contains' assoc_type, target_name , target_type, null target_properties" +
          "   FROM mgmt_targets WHERE target_type IN ( 'oracle_emd','oracle_beacon')" +
          "   union" +
          "   SELECT 'contains' assoc_type, null target_name , t.target_type, t.target_name||'?'||p.property_value target_properties" +
          "   FROM mgmt_targets t,mgmt_target_properties p WHERE t.target_type ='oracle_oms' " +
          "    AND t.target_guid = p.target_guid  AND p.property_type = 'INSTANCE' AND p.property_name = 'OracleHome'" +
          "   union" +
          "   SELECT 'contains' assoc_type , null target_name, tgt.target_type target_type, tgt.host_name||':'|| (SELECT name FROM v$database) target_property" +
          "   FROM mgmt_targets tgt,  mgmt_target_properties prop2" +
          "   WHERE tgt.target_guid = mgmt_admin_data.get_em_repos_target_guid " +
          "     AND tgt.target_guid = prop2.target_guid AND prop2.property_name = 'DBName'" +
          "   union" +
          "   SELECT 'defined_by' assoc_type , (SELECT name FROM v$database)||'_emrep' target_name, 'oracle_emrep' target_type, null target_property" +
          "   FROM dual" +
          " ) where exists ( select 1 from mgmt_targets " +
          " where target_name = :tn and target_type = :tt ) ";
        return qry;
      }

      public int getParameterLayout(){
        return QueryInfo.LAYOUT_TN_TT; 
      }
      public int getColumnCount(){ 
        return 4;
      }
    };

    HarvesterOCMMetricMD assocMetricDataFor10gr2 = new HarvesterOCMMetricMD(emPeriodicQInfo);
    HarvesterOCMMetricMD[] emEmSystemSnapshotOCMs = { assocMetricDataFor10gr2 };

    HarvesterEMMetricMD  emClassicSystemSnapshotMD = new HarvesterEMMetricMD("MGMT_ECM_ASSOCIATIONS", 
                                                                                 HarvesterEMMetricMD.KIND_PERIODIC, 
                                                                                 (float)30.0, emEmSystemSnapshotOCMs);
    systemSnapMD.addEMMetricMD(emClassicSystemSnapshotMD);

    return systemSnapMD;
  }

  private void setValuesFromRepository( Connection repos_conn )
  {
    // Only these two fields are reset. The others keep values from an earlier call if their rows
    // are not returned again.
    m_oracleHome = null;
    m_hostName = null;

    // Each branch returns one key/value row, which the loop below dispatches on. If several
    // oracle_emrep targets exist, the last oms_hostname row read wins.
    String SqlForEmrepFix = " select p.property_name, p.property_value from mgmt_targets t,mgmt_target_properties p " +
                 " where t.target_guid = p.target_guid " +
                 "   and t.target_guid = mgmt_admin_data.get_em_repos_target_guid " +
                 "   and p.property_name in ( 'OracleHome','MachineName') " +
                 " UNION " +
                 " select 'CROSS_HOST',decode( upper(parallel),'YES','TRUE','FALSE') " +
		 " from v$instance "+
                 " UNION "+
                 " select 'TargetName', NAME from v$database " +
                 " UNION "+
		 " select 'HostName_in_vInstance', lower(host_name) from v$instance "+
                 " UNION " +
                 " select 'oms_hostname', host_name from mgmt_targets where  target_type = 'oracle_emrep'";
		 
    PreparedStatement stmt =  null;
    ResultSet         rs =  null;

    try
    {
      stmt = repos_conn.prepareStatement( SqlForEmrepFix );
      rs = stmt.executeQuery();
      while ( rs.next() )
      {
        String key = rs.getString(1);
        String value = rs.getString(2);
        // Keys not matched by this chain are ignored.
        if( key.equals("CROSS_HOST") )
        {
          m_isCrossHost = value;
        }
	else if(key.equals("HostName_in_vInstance"))
        {
          m_hostName_vInstance=value;
        }
        else if(key.equals("oms_hostname"))
        {
          m_omsHostName = value;
        }
	else if ( key.equals("OracleHome") )
        {
          m_oracleHome = value;
        }
        else if( key.equals("MachineName") )
	{
          m_hostName = value;
        }
	else if( key.equals("TargetName")) // database name
	{
	  // Both names derive from v$database.name; ORCL yields ORCL_emrep and ORCL_EM.
	  m_targetName = value + "_emrep";
          m_emsystemName = value + "_EM";
	}
      }
    }
    catch( SQLException e)
    {
        // The SQLException is logged, not thrown, so callers proceed with whatever the fields
        // hold; getHostName turns a missing host into IgnoreTargetException.
        String warning = "Error while getting values for oracle_emrep by query: " + SqlForEmrepFix;
        HarvesterUtil.logErrorMessage( sLog, e,  warning );
    }
    finally 
    {
      // Closes the statement and result set whether the query succeeded or failed.
      JDBCUtil.close( stmt, rs );
    }
  }
}
