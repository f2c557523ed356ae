/*
 * Runs one harvester job: it prepares the CCR and metadata state, keeps a per-snapshot
 * change-tracking table (mgmt_ocm_upl_metrics) in the EM repository up to date, and turns its rows
 * into data files for upload. performOCMCollections drives the steps in a fixed order: setup and
 * mode checks, metadata and registration, then initOrResyncIfNeeded, which either rebuilds the
 * tracking table or lets history-based and periodic passes mark changed rows. generateDataFiles
 * numbers the tracked targets in mgmt_ocm_upl_metrics_tmp, reads them in index batches and passes
 * each snapshot to GcCollectionMgr. PL/SQL texts come from getQuery by GC version, and progress is
 * kept in mgmt_ocm_upl_props rows.
 */
package oracle.sysman.ccr.gcharvester;

import java.io.File;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.servlet.ServletContext;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.network.httplog.HTTPThreadLogger;
import oracle.sysman.ccr.gcharvester.perf.GCHarvesterPerf;
import oracle.sysman.ccr.gcharvester.registration.RegistrationUtil;
import oracle.sysman.ccr.gcharvester.targettype.TargetMetadataUtil;
import oracle.sysman.ccr.gcharvester.targettype.convergence.ConvergenceUtil;
import oracle.sysman.ccr.gcharvester.ti.common.TargetCacheManager;
import oracle.sysman.ccr.gcharvester.upload.GCUploadManager;
import oracle.sysman.ccr.gcharvester.upload.UploadCallBack;
import oracle.sysman.ccr.gcharvester.util.GCHarvesterEnv;
import oracle.sysman.ccr.gcharvester.util.GCVersion;
import oracle.sysman.ccr.gcharvester.util.HarvesterUtil;
import oracle.sysman.ccr.gcharvester.util.OCMConfigureUtil;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.scheduler.Scheduler;
import oracle.sysman.eml.ecm.track.TrackUtilities;
import oracle.sysman.util.jdbc.JDBCUtil;

import org.apache.log4j.Category;

/**
 * All members are static. The mutable class state is firstJobRun, which getOCMVersion reads and
 * sets, and the per-thread formatters held by s_formatter.
 */
public class HarvesterJobUtils
{
    /**
     * Every message logged through this category gets the "GC OCM Harvester: " prefix at the call
     * site, so searching logs for that prefix finds all output of this class.
     */
    private static final Category s_log = Category.getInstance(HarvesterJobUtils.class.getName());

    /**
     * Names the mgmt_ocm_upl_props row whose num_value both RESYNC_CODE texts increment by one per
     * resync. getResyncNumberFromRepository reads it back as a required number property.
     */
    private static final String RESYNC_SEQ_NUM_PROP_NAME = "resync_seq_num";
    /**
     * Names the props row whose ts_value is the lower bound of the next history scan. RESYNC_CODE
     * sets it to ten minutes before the resync, HISTORY_POPULATE_CODE moves it to the upper bound
     * it scanned to, and initOrResyncIfNeeded deletes it after a failed resync.
     */
    static final String CHANGES_TS_PROP_NAME = "changes_ts";

    /**
     * Static, so it keeps its value between job runs in the same process. It stays true until a
     * save in getOCMVersion succeeds, so a failed save is tried again on the next run.
     */
    private static boolean firstJobRun = true;

    /**
     * Return codes of performOCMCollections. SUCCESS is the only one reached after staging and
     * generating data files. The other three mark exits taken before any staging work.
     */
    public interface JobResultStatus
    {
        int SUCCESS = 0;
        int OLD_OMS_VERSION = 1;
        int OCM_IN_DISCONNECTED_MODE = 2;
        int OCM_IS_STOPPED = 3;
    }

    /**
     * Names the props row that both RESYNC_CODE texts fill with SYSTIMESTAMP AT TIME ZONE 'GMT'.
     * getChangesTSFromRepository reads it back as text so it can be compared with the date from
     * the resync file.
     */
    static final String LAST_FULL_RESYNC_TS = "last_full_resync_ts_gmt";

    // must match what's in last_full_resync_ts_gmt TIMESTAMP field
    static final String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss z";

    /**
     * Gives each thread its own SimpleDateFormat, because that class keeps mutable parse state and
     * one instance must not be used by several threads at once. The to_char mask 'YYYY-MM-DD
     * HH24:MI:SS' plus the literal ' GMT' in getChangesTSFromRepository produces exactly this
     * layout, with the zone text at the end.
     */
    private static ThreadLocal s_formatter = new ThreadLocal()
    {
      // Called once per thread, on that thread's first get(). The lock is taken on the anonymous
      // ThreadLocal instance, and each call builds a new formatter.
      protected synchronized Object initialValue()
      {
        return (new SimpleDateFormat(TIMESTAMP_PATTERN));
      }
    };

    /**
     * Width of one batch in generateDataFiles. GET_TARGET_BATCH filters idx >= ? AND idx < ?, so
     * the first batch binds 1 and 257 and covers indexes 1 to 256.
     */
    private static final int NUM_OF_TARGET_IN_BATCH = 256;

    /**
     * Used twice in generateDataFiles. Reaching 10 consecutive errors with the same prefix stops
     * the job unless errors are ignored. It also limits how many "Could not determine OCM target
     * name" messages are logged a second time.
     */
    private static final int NUM_OF_TGT_EXCEPTIONS_TO_IGNORE = 10;

    /**
     * Number of leading characters compared between consecutive error messages. With 15, "Failed
     * to collect A" and "Failed to collect B" both reduce to "Failed to colle" and so count as one
     * run of errors.
     */
    private static final int MSG_PREFIX_LENGTH = 15;


    /**
     * Returns null for null or empty text, so callers can treat a missing value as absent.
     * from_what only adds context to the error text. A string that does not fit "yyyy-MM-dd
     * HH:mm:ss z", including one without a trailing zone name such as GMT, is logged and rethrown
     * as HarvesterException.
     */
    private static Timestamp convertStringToTS(String timestamp,
                                               String from_what)
      throws HarvesterException
    {
      if (timestamp != null && timestamp.length() != 0)
      {
        // Used only to build the error text. It is null on every path that does not end in a parse
        // failure.
        String result_msg = null;

        try
        {
          // get() runs initialValue the first time a thread asks, so each thread keeps its own
          // formatter and no lock is needed here.
          SimpleDateFormat fmt = (SimpleDateFormat) s_formatter.get();
          // The zone parsed from the text is applied while converting, so the resulting epoch
          // milliseconds do not depend on the JVM's default zone. For example, the same "...
          // 10:00:00 GMT" text gives the same Timestamp on every server.
          return new Timestamp(fmt.parse(timestamp).getTime());
        }
        catch (ParseException e)
        {
          result_msg = "Internal Error: failed to parse timestamp \"" + timestamp +
              "\" " + (from_what == null ? "" : from_what) + ": " + e.getMessage();
          s_log.error("GC OCM Harvester: " + result_msg);
          throw new HarvesterException(result_msg);
        }
      }

      // Reached only for null or empty input. An empty string is handled like a missing value, not
      // as a parse error.
      return null;
    }

    //
    // getProperty
    // obtain property of a given type from the repository
    //
    // conn         - repository connection
    // name         - property name
    // type         - property type: 1 string, 2 number, 4 timestamp
    // required     - if true, exception is thrown for missing property
    //
    private static Object getProperty(OracleConnection conn,
                                      String name,
                                      int type,
                                      boolean required)
      throws HarvesterException
    {
      // TrackUtilities takes a list of value arrays for the statement's placeholders. This query
      // has one placeholder, so the list holds one array containing only the property name.
      ArrayList binds = new ArrayList(1);
      binds.add(new Object [] { name });

      // Stays null only until the switch below. Every accepted type code assigns one of three
      // texts that differ only in the value column they select.
      String sql = null;
      String result_msg = null;

      // The type code selects the value column of the same props row. For example, type 2 with
      // "resync_seq_num" reads num_value. Any code other than 1, 2 or 4 fails here, before the
      // database is contacted.
      switch (type)
      {
        case 1:
          sql = "SELECT str_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
          break;

        case 2:
          sql = "SELECT num_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
          break;

        case 4:
          sql = "SELECT ts_value FROM mgmt_ocm_upl_props WHERE NAME = ?";
          break;

        default:
          result_msg = "Internal Error: Unsupported type of OCM upload property: " + type;
          s_log.error("GC OCM Harvester: " + result_msg);
          throw new HarvesterException(result_msg);
      }

      // Stays null if executePreparedStatement returns nothing. Both null and an empty list are
      // then treated as "no row" below.
      ArrayList result = null;

      try
      {
        // The type code is passed again as the type of the single result column, so the returned
        // cell matches the column that was read. The {1} bind type describes the name as a string,
        // and the trailing false matches the other read-only calls in this class.
        result = TrackUtilities.executePreparedStatement(
                  conn,
                  sql,
                  new int [] { 1 },
                  binds,
                  new int [] { type },
                  new int [] { 0 },
                  false);
      }
      catch (Exception e)
      {
        // Any failure of the call, whether SQL or otherwise, is wrapped with the property name and
        // the original cause, so callers see one exception type.
        result_msg = "Failed to get OCM upload property " + name + " from EM repository: " + e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg,e);
      }

      // Only a missing row triggers this check. A required property whose row exists but whose
      // value column is null passes and is returned as null below.
      if (required && (result == null || result.isEmpty()))
      {
        // we expect this property
        result_msg = "Failed to get OCM upload property from EM repository: property " + name +
                     " is not found.";
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg);
      }

      // Only the first column of the first row is returned. NAME is expected to identify a single
      // props row, so any further rows would be ignored.
      return (result == null || result.isEmpty()  ? null :
                         ((Object [])result.get(0))[0]);
    }

    //
    // getResyncNumberFromRepository
    // Obtains the OCM resync number from the EM repository.
    // The resync code increments it on every [re]initialization.
    //
    private static int getResyncNumberFromRepository(OracleConnection conn)
      throws HarvesterException
    {
      // Reads the property as required, so a missing row raises HarvesterException before the
      // cast. The Integer cast assumes number columns come back as Integer, the same assumption
      // getMaxStagingIndex makes about max(idx).
      return ((Integer)getProperty(
                conn,
                RESYNC_SEQ_NUM_PROP_NAME,
                2,
                true)).intValue();
    }

    //
    // getChangesTSFromRepository
    // gets changes_ts OCM property
    //
    // returns String [2]
    //   [0] - "a" if has changes_ts timestamp; null otherwise
    //   [1] - last full resynch timestamp as string; null if never resynched
    //
    private static String [] getChangesTSFromRepository(OracleConnection conn)
      throws HarvesterException
    {
      // Holds the single row that the two scalar subqueries produce.
      ArrayList result = null;
      String result_msg = null;

      // will obtain date value through "to_char"
      // so that we don't have to deal with time zone conversions

      String sql = "  SELECT \n" +
                   "    (SELECT CASE WHEN ts_value IS NULL THEN NULL ELSE 'a' END\n" +
                   "       FROM mgmt_ocm_upl_props\n" +
                   "      WHERE NAME = '" + CHANGES_TS_PROP_NAME + "') s1,\n" +
                   "    (SELECT CASE WHEN ts_value IS NULL THEN NULL ELSE\n" +
                   "              to_char(ts_value, 'YYYY-MM-DD HH24:MI:SS') || ' GMT' \n" +
                   "            END\n" +
                   "       FROM mgmt_ocm_upl_props\n" +
                   "      WHERE NAME = '" + LAST_FULL_RESYNC_TS + "') s2 \n" +
                   "    FROM DUAL\n";

      // Selecting two scalar subqueries from DUAL yields exactly one row even when neither props
      // row exists; each missing row then gives a null column. An empty result therefore points to
      // a failed call, not to absent properties.
      try
      {
        // The statement has no binds. Both columns are read as strings of at most 1 and 100
        // characters, enough for the marker 'a' and for a 'YYYY-MM-DD HH24:MI:SS GMT' value.
        result = TrackUtilities.executePreparedStatement(
                  conn,
                  sql,
                  null,
                  null,
                  new int [] { 1, 1 },
                  new int [] { 1, 100 },
                  false);
      }
      catch (Exception e)
      {
        // Wraps any failure of the call, keeping the cause, so initOrResyncIfNeeded aborts before
        // deciding whether a resync is needed.
        result_msg = "Failed to get last OCM collection timestamps from repository: " + e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg,e);
      }

      // Fails the job instead of assuming a resync. The single-row query shape means this branch
      // reflects a problem with the call itself.
      if (result == null || result.isEmpty())
      {
        // we expect a row
        result_msg = "Failed to get last OCM collection timestamps from repository: empty set of results returned.";
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg);
      }

      // Both slots are null-checked by initOrResyncIfNeeded, and a null in either slot forces a
      // resync.
      String [] res = new String [2];
      // Only the presence of changes_ts matters here. Its actual value stays in the database and
      // is read directly by HISTORY_POPULATE_CODE.
      res[0] = ((Object [])result.get(0))[0] == null ? null : "a";
      // Kept as text with the " GMT" suffix added by the query, so convertStringToTS can parse it
      // with the zone included.
      res[1] = (String)((Object [])result.get(0))[1];
      return res;
    }

    /**
     * Resets HTTP client logging at the start of each job. The logger is stopped first, so a
     * property switched off since the last run takes effect. It is restarted only when
     * httpclient.log.enable is exactly the string "true"; "TRUE" or a missing property leave
     * logging off.
     */
    private static void initHTTPLog()
    {
      // A missing property yields null, which the "true".equals test below treats the same as any
      // value other than "true".
      String log = UplinkHomeConfig.getInstance().getProperty("httpclient.log.enable");
      HTTPThreadLogger.stopLogger();
      if ("true".equals(log))
        {
          // The log directory is built as INSTANCE_HOME, then sysman, then log, joined with the
          // platform's file separator.
          HTTPThreadLogger.init(System.getProperty("INSTANCE_HOME") +
                                File.separator +
                                "sysman" +
                                File.separator +
                                "log");
        }
    }

    //
    // Performs OCM data collections and stages data for upload.
    //
    // Parameters:
    //   conn                - connection to EM repository (must be non-null)
    //   servletContext      - context passed on to default registration
    //
    static int performOCMCollections(OracleConnection conn,
                                     ServletContext servletContext )
      throws HarvesterException
    {
      // The banner is written only at debug level. The version figures are fixed text in this
      // method, not values read from the metadata.
      if( s_log.isDebugEnabled() )
      {
        s_log.debug("*************************************************************************************************");
        s_log.debug("Harvester Metadata Version: Major 8 Minor 0");
        s_log.debug("**************************************************************************************************");
      }

      // instantiate GcCollectionMgr - handles all GC harvesting
      GcCollectionMgr collMgr = new GcCollectionMgr();

      // Setup runs before the mode checks: GCHarvesterEnv.init, the one-time version save,
      // clearing staged upload data, a fresh target cache, then HTTP logging. All of this happens
      // even for runs that return early below.
      GCHarvesterEnv.init(conn);

      // Writes rather than reads. On the first successful run in this process it stores the
      // deployed core component version as the ocm_version property, and it does nothing on later
      // runs.
      getOCMVersion(conn);

      //clean all the temp staging data before starting new collection
      GCUploadManager.getGCUploaderInstance().cleanCollectionData();

      // Initialized before the try block, but TargetCacheManager.destroy runs only in the finally
      // block. The returns for disconnected or stopped CCR below do not reach that block.
      TargetCacheManager.init();

      // Runs on every job, so a change to httpclient.log.enable takes effect at the next run
      // without a restart.
      initHTTPLog();

      // Check if we should try to move CCR to authenticated mode.
      // If CCR is unauthenticated and we have metalink credentials in the
      // repository, try to move CCR into authenticated mode.
      if (OCMConfigureUtil.ocmInUnauthMode() && !Scheduler.isStopped())
      {
        try
        {
          // Credentials are read from the repository over the same connection. A null array means
          // there is nothing to try, and CCR stays in unauthenticated mode.
          String [] metalinkCredentials = GCConfigureCCR.getEMMetalinkCredentials(conn);

          if (metalinkCredentials != null)
            GCConfigureCCR.configCCR(conn, true, metalinkCredentials);
        }
        catch (GCConfigureCCRException e)
        {
          // Failure to authenticate is only logged, and the job continues in the mode CCR is
          // already in. The disconnected check below may still end the run.
          s_log.error("GC OCM Harvester: " +
                      "Error while configuring CCR to authenticated mode using " +
                      "credentials from EM Repository:  " + e.getMessage());

        }
      }

      // attempt to reconfigure CCR if in disconnected mode;
      // return error if that fails
      if (Collector.isDisconnected())
      {
        // A successful configCCR falls through to the stopped check. A failed one ends the job
        // with OCM_IN_DISCONNECTED_MODE before any metadata or staging work, and the finally
        // cleanup below is not run.
        try
        {
          s_log.info("GC OCM Harvester: OCM is in disconnected mode. Trying to Configure it...");
          GCConfigureCCR.configCCR(conn);
          // Logged only when configCCR returned without exception.
          s_log.info("GC OCM Harvester: CCR configured to connected mode.");
        }
        catch (GCConfigureCCRException e)
        {
          // can't configure CCR
          s_log.error("GC OCM Harvester: Error while configuring CCR: " + e.getMessage());
          // Returned before the try block, so no perf timers are started and no upload or staging
          // cleanup runs for this exit.
          return JobResultStatus.OCM_IN_DISCONNECTED_MODE;
        }
      }

      // Checked after both reconfiguration attempts, so a scheduler stopped during them still ends
      // the job here.
      if (Scheduler.isStopped())
      {
        s_log.warn("GC OCM Harvester: " + "OCM was stopped and is not running");
        // Like the disconnected exit, this return skips the finally cleanup and leaves the target
        // cache initialized.
        return JobResultStatus.OCM_IS_STOPPED;
      }

      // ** collect metadata
      GCHarvesterPerf.startPerf("perf_metadata");

      // determine what GC metadata should be used by comparing
      // versions with the repository.
      try
      {
        // Result codes as handled here: -2 ends the job without data; -1 and 0 keep the stored
        // metadata; 1 and 2 repopulate it and then add tracking rows for target types that had
        // none; 100 populates it for the first time. Any other value raises HarvesterException,
        // which still passes through the finally cleanup.
        switch(HarvesterMetadata.compareVersionVsRepository(conn))
        {
          case -2:
            // Returning inside the try block still runs the finally block, so uploads are awaited
            // and the staging table is truncated. perf_metadata is started but never ended on this
            // path.
            return JobResultStatus.OLD_OMS_VERSION; // no data

          // current metadata can be used
          case -1:
          // Kept metadata means the tracking table and the data files are built from the current
          // metadata rows.
          case 0:
            break;

          // repopulate metadata and add targets of new target types
          case 1:
          case 2:
            HarvesterMetadata.getInstance(conn).populateRepository(conn);
            //add targets of new target type in the metrics table
            HarvesterMetadata.getInstance(conn).populateNewTargetsInRepository(conn);
            // Both calls fetch HarvesterMetadata.getInstance(conn) again. The metadata is
            // repopulated first and the new-target pass runs second.
            break;

          // no metadata in the repository yet
          case 100:
            HarvesterMetadata.getInstance(conn).populateRepository(conn);
            // No new-target pass is run for a first population.
            break;

          default:
            // Unexpected comparison results fail the job rather than continue on metadata whose
            // state is unknown.
            throw new HarvesterException("Unknown metadata version comparison result.");
        }

        // ** end
        GCHarvesterPerf.endPerf("perf_metadata");

        // ** registration
        GCHarvesterPerf.startPerf("perf_regn");

        // not relevant when pre-11.2 GC
        if (!GCVersion.pre11_2GC())
        {
          // disable CSI assign on registration
            if (!GCHarvesterEnv.disableCSIAssign())
            {
              // register GC with default registration
              RegistrationUtil.processGCDefaultRegistration(conn, servletContext);

              // perform pending customer registrations changes
              RegistrationUtil.processPendingRegistrations(conn);
            }
            // Runs for every 11.2-or-later repository, even when CSI assignment is disabled. That
            // setting only skips the default and pending registrations above.
            ConvergenceUtil.processPendingConvergedTargetTypes(conn);
        }

        // ** end
        GCHarvesterPerf.endPerf("perf_regn");

        // ** staging
        GCHarvesterPerf.startPerf("perf_stage");

        // give preference to initialization/re-synch code if
        // required; otherwise apply history-based and periodic updates
        if (initOrResyncIfNeeded(conn))
        {
          // Both passes only set is_changed flags, or add tracking rows, that
          // prepareTargetsForShipment and getMetricsForTarget read later. The history pass must
          // succeed, since its exception ends the job.
          performHistoryBasedUpdates(conn);
          // Runs after the history pass. Its own failures are logged and swallowed, so a problem
          // with periodic metadata never stops the rest of the job.
          performPeriodicCollectionUpdates(conn);
        }
        else
        {
          // A resync has just rebuilt the tracking table and reset changes_ts, so both incremental
          // passes are skipped. GCHarvesterPerf records the run as a full collection.
          GCHarvesterPerf.setFullCollection();
        }

        // ** end
        GCHarvesterPerf.endPerf("perf_stage");

        // ** collection & upload
        GCHarvesterPerf.startPerf("perf_coll_upl");

        // generate and collect GC data by looping over EM targets
        generateDataFiles(conn, collMgr);

        // ** end
        GCHarvesterPerf.endPerf("perf_coll_upl");

      }
      // end try

      finally
      {
        // Runs after normal completion, after the OLD_OMS_VERSION return, and after any exception
        // once metadata processing has started. It waits for pending uploads before releasing the
        // network connection and target data, and truncates the staging table last.
        // connectionCleanup catches its SQLException, so a truncation failure does not replace an
        // exception that is already propagating.
        GCUploadManager.getGCUploaderInstance().ensureUploadIsComplete();

        // release network connection
        HarvesterUtil.releaseNetworkConnection();

        // Runs only after uploads have completed, so collection code no longer needs the
        // per-target metadata it clears.
        TargetMetadataUtil.cleanup();

        // destroy target cache.
        TargetCacheManager.destroy();

        // Truncates mgmt_ocm_upl_metrics_tmp, the table that prepareTargetsForShipment filled for
        // this run.
        connectionCleanup(conn);
      }

      // Reached only when every step returned normally. Per-target failures that generateDataFiles
      // tolerated still end in SUCCESS.
      return JobResultStatus.SUCCESS;
    } // performOCMCollections


    // on the first job run, saves the version of the deployed "core"
    // component as ocm_version property in the repository
    private static void getOCMVersion( OracleConnection conn)
    {
      // Later runs skip both the component scan and the database write. The flag is cleared only
      // after a successful save.
      if (!firstJobRun)
        return;
      // Scans the deployed components for the one named exactly "core". If none exists, strVersion
      // stays null and a null str_value is written.
      Component[] components = SoftwareMgr.getInstance().getDeployedComponents();
      String strVersion = null;
      String coreCompName = null;

      for (int i=0; i < components.length; i++)
      {
        // Holds the name of the component being examined, not necessarily the core one; it is used
        // only for the comparison and the debug message.
        coreCompName = components[i].getComponentName();
        if (coreCompName.equals("core"))
        {
          if( s_log.isDebugEnabled() )
           {
             s_log.debug("The downloaded component name is = " + coreCompName );
           }
          // The version object's toString() is what gets stored, so the stored text follows
          // whatever format that class produces.
          strVersion = components[i].getComponentVersion().toString();
          break;
        }
        else
         continue;
      }
     // save version info

      OracleCallableStatement stmt = null;

      try
      {
        // The block counts rows named ocm_version, updates them when the count is exactly one and
        // inserts otherwise, then commits on its own. Each branch has one placeholder, which is
        // why the same version is bound twice.
        String sql = "DECLARE\n" +
        "l_count NUMBER := 0;\n" +
        "BEGIN\n\n" +
        "  SELECT count(*) INTO l_count FROM mgmt_ocm_upl_props\n" +
        "  WHERE name = 'ocm_version';\n" +
        "  IF (l_count = 1) THEN\n" +
        "     UPDATE mgmt_ocm_upl_props SET\n" +
        "        str_value = ?\n" +
        "     WHERE name = 'ocm_version';\n" +
        "  ELSE\n" +
        "     INSERT INTO mgmt_ocm_upl_props(name, str_value)\n" +
        "        VALUES('ocm_version', ?);\n" +
        "  END IF;\n" +
        "  COMMIT;\n\n" +
        "END;\n";
        stmt = (OracleCallableStatement)
               conn.prepareCall(sql);

        // Placeholder 1 belongs to the UPDATE branch and placeholder 2 to the INSERT branch. Only
        // one of them is used, depending on the count.
        stmt.setString(1, strVersion);
        stmt.setString(2, strVersion);

        stmt.execute();
        firstJobRun = false;
      } catch (SQLException e)
        {
        // The failure is logged and swallowed, so a missing version never stops collection.
        // firstJobRun stays true, so the save is attempted again next run.
        String errMsg = "Failed to save ocm version: " + e.getMessage();
        s_log.error("GC OCM Harvester: " + errMsg );
        return;
      }
      finally
      {
        // Runs after both the successful path and the early return in the catch block, so the
        // statement is closed in every case.
        JDBCUtil.close(stmt);
      }
   } // getOCMVersion


    //
    // initOrResyncIfNeeded
    // - performs re-initialization and resynch [for OCM upload] if needed,
    //   i.e. when the repository has no changes_ts or no last full resync
    //   timestamp, or when the OMS resync file is later than the last resync
    // - re-initialization repopulates mgmt_ocm_upl_metrics with all current
    //   snapshots, which causes a full collection
    // - on failure, the changes_ts property is removed
    // - the resync file is deleted once it has been considered
    // - returns TRUE if history-based code should follow
    //
    private static boolean initOrResyncIfNeeded(OracleConnection conn)
      throws HarvesterException
    {
      // obtain timestamps from repository
      String [] timestamps = getChangesTSFromRepository(conn);
      // Starts true, so a missing changes_ts or missing last-resync text forces a resync. Only
      // when both are present does the resync file get to decide.
      boolean resync_needed = true;
      // do we need resync because we don't have resync timestamps?
      if (timestamps[0] != null && timestamps[1] != null)
        resync_needed = false;

      // A null value is treated as "no resync file". A non-null one is parsed with the same
      // "yyyy-MM-dd HH:mm:ss z" pattern as the repository value.
      String resync_mark = GCInit.fullCollectionDate();
      Timestamp resync_mark_ts = null;
      Timestamp last_repository_mark_ts = null;

      // verify whether resync needed based on EM resync file
      if (resync_mark != null && timestamps[1] != null)
      {
        // resync date recorded in resync file
        resync_mark_ts = convertStringToTS(resync_mark, "from OMS resync file");
        // Both parses throw on text that does not fit the pattern. That ends the job before the
        // resync file is deleted below, so the same file is read again on the next run.
        last_repository_mark_ts = convertStringToTS(timestamps[1], "from repository resync parameter");

        // if resync already determined as necessary, we do so
        // or if resync file is later, we will do second resync
        resync_needed = resync_needed ||
           (!resync_mark_ts.after(last_repository_mark_ts)) == false;
      }

      // Before this point, (!a.after(b)) == false simply means a.after(b): the file forces a
      // resync only when its date is strictly later than the last repository resync. For example,
      // a file date one hour later triggers a second resync, while an equal date does not.
      if (resync_needed)
      {
        // Set only on the failure path, where it becomes both the log line and the exception
        // message.
        String result_msg = null;

        OracleCallableStatement stmt = null;

        try
        {
          // get the query string
          String query = getQuery("RESYNC_CODE");
          // Besides rebuilding the table, RESYNC_CODE stamps every mgmt_ocm_upl_periodic_full
          // entry with sysdate, so periodic passes restart their periods from the resync. It also
          // increments resync_seq_num and writes last_full_resync_ts_gmt in GMT, which later runs
          // compare with the resync file date.
          stmt = (OracleCallableStatement)
                   conn.prepareCall(query);

          // The block logs its own error as -201 before re-raising, so a failure appears both in
          // the repository log and in the SQLException caught below.
          stmt.execute();
        }
        catch (SQLException e)
        {
          result_msg = "Failed to [re]initialize repository for OCM uploads: " +
                       e.getMessage();
          s_log.error("GC OCM Harvester: " + result_msg);

          // failed! do not want to have an entry with null timestamp here
          try
          {
            // After a failure the tracking table may already be truncated and partly refilled,
            // because those steps commit on their own, while the older changes_ts is still
            // committed. Deleting changes_ts makes the next run see it as missing, so that run
            // resyncs instead of applying history updates on top of a partial table.
            ArrayList binds = new ArrayList(1);
            binds.add(new Object [] { CHANGES_TS_PROP_NAME });
            TrackUtilities.executePreparedStatement(
                        conn,
                        "DELETE FROM mgmt_ocm_upl_props WHERE NAME = ?",
                        new int [] { 1 },
                        binds,
                        null,
                        null,
                        true);
            // Committed explicitly, so the removal persists even though the exception thrown below
            // ends the job.
            conn.commit();
          }
          catch (Exception e1)
          {
            // A failed delete is only logged. The original resync error is still thrown below.
            s_log.error("GC OCM Harvester: " +
                   "Failed to delete changes_ts property when " +
                   "recovering from an error during resync: " +
                   e1.getMessage());
          }

          // The exception keeps the original SQLException as its cause; the resync file below is
          // not deleted on this path.
          throw new HarvesterException(result_msg, e);
        }
        finally
        {
          JDBCUtil.close(stmt);
        }
      }

      // The file is deleted after any resync decision, whether or not it caused a resync, so the
      // same file is not considered again. Exceptions thrown above skip this deletion.
      if (resync_mark != null)
        GCInit.deleteFullCollFile();

      // True means the tracking table was kept and the caller should run the history-based and
      // periodic passes. False means a resync just rebuilt it.
      return (!resync_needed);
    } // initOrResyncIfNeeded

    //
    // performHistoryBasedUpdates
    // processes ECM history and updates repository (specifically the
    // mgmt_ocm_upl_metrics table). Also updates changes_ts on the way.
    // Assumption:  this code assumes that changes cannot be missed by looking
    // back at ECM history from the last update timestamp through
    // 10 minutes ago.
    //
    private static void performHistoryBasedUpdates(OracleConnection conn)
      throws HarvesterException
    {
      // get the query string
      String query = getQuery("HISTORY_POPULATE_CODE");

      // execute stored procedure code
      OracleCallableStatement stmt = null;

      // The block reads changes_ts itself and raises -20000 when the row is missing. It must
      // therefore run only after initOrResyncIfNeeded has found both timestamps, or has just
      // written them through a resync.
      try
      {
        // The pre-11.2 text derives changes from mgmt_delta_snap HISTORY deltas: new snapshots,
        // changed rows whose collection_type matches a tracked table, Oracle homes on new or
        // changed hosts, and VM and WebLogic targets reached through their server's deltas. The
        // 11.2 text instead uses collection_timestamp in EM_ECM_ALL_CONFIG_METRICS, inserts rows
        // for periodic (kind = 2) metrics of newly started snapshots, and marks OCheck, ADR-info
        // and SCN rows from diagnostic check rows, open ADR-aware incidents and database targets.
        stmt = (OracleCallableStatement)
                 conn.prepareCall(query);

        // A MERGE that sets is_changed = 1 makes a change seen twice, for example after a split
        // restart, simply mark the row again. The OCheck and ADR merges also set last_harvest_ts
        // to the window start, but only on rows that are not yet marked.
        stmt.execute();
      }
      catch (SQLException e)
      {
        // Failure here ends the job. changes_ts is updated only at the end of the block, so the
        // next run scans the same window again, and chunks that were already committed are merged
        // again harmlessly.
        String result_msg = "Failed to populate OCM metrics based on ECM history: " +
                     e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg, e);
      }
      finally
      {
        // Closed on both outcomes. The block's own commits have already persisted whatever it
        // finished before a failure.
        JDBCUtil.close(stmt);
      }
    } // performHistoryBasedUpdates

    //
    // prepareTargetsForShipment
    // Based on metrics information collected in mgmt_ocm_upl_metrics
    // table, we would prepare list of targets to ship in mgmt_ocm_upl_metrics_tmp
    //
    private static void prepareTargetsForShipment(OracleConnection conn)
      throws HarvesterException
    {
      // replace all data in mgmt_ocm_upl_metrics_tmp with list of targets
      // to upload plus idx, sequential number for batching
      OracleCallableStatement stmt = null;

      // Truncating removes the previous run's staging rows, and recreating the sequence restarts
      // idx at 1. Each distinct target_name and target_type pair gets one idx in target_type, then
      // target_name order, giving dense numbers 1..n that generateDataFiles and FIXUP_METRICS_SQL
      // both walk from index 1.
      try
      {
        // get the query string
        String query =
          "BEGIN\n" +
          "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp';\n" +
          "\n" +
          "  BEGIN\n" +
          "    EXECUTE IMMEDIATE 'DROP SEQUENCE mgmt_ocm_upl_seq';\n" +
          "  EXCEPTION WHEN OTHERS THEN NULL; -- ignore if it did not exist\n" +
          "  END;\n" +
          "\n" +
          "  EXECUTE IMMEDIATE 'CREATE SEQUENCE mgmt_ocm_upl_seq INCREMENT BY 1 START WITH 1 \n" +
          "    MAXVALUE 1.0E28 MINVALUE 1 CYCLE NOORDER';\n" +
          "\n" +
          "  EXECUTE IMMEDIATE\n" +
          "  'INSERT INTO mgmt_ocm_upl_metrics_tmp (target_name, target_type, idx)\n" +
          "   SELECT target_name, target_type, mgmt_ocm_upl_seq.nextval\n" +
          "     FROM (SELECT DISTINCT target_name, target_type \n" +
          "             FROM mgmt_ocm_upl_metrics\n" +
          "            ORDER BY target_type, target_name)';\n" +
          "\n" +
          "  COMMIT;\n" +
          "\n" +
          "END;\n";
        stmt = (OracleCallableStatement)
                 conn.prepareCall(query);

        // TRUNCATE, DROP and CREATE go through EXECUTE IMMEDIATE because static PL/SQL does not
        // accept DDL, and each of those statements commits implicitly.
        stmt.execute();
      }
      catch (SQLException e)
      {
        // A staging failure ends the job before the fix-up, because every later step depends on
        // the numbering in mgmt_ocm_upl_metrics_tmp.
        String result_msg = "Failed to stage targets for shipment to Oracle: " +
                     e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg, e);
      }
      finally
      {
        // The same variable is reused for the fix-up statement below, so the first statement must
        // be closed before it is reassigned.
        JDBCUtil.close(stmt);
      }

      try
      {
        // Must run after staging, because it walks mgmt_ocm_upl_metrics_tmp by idx in windows of
        // 512 to prune or repair tracking rows of the staged targets. Rows it deletes leave the
        // target itself in the staging table.
        String FIXUP_METRICS_SQL = getQuery("FIXUP_METRICS_SQL");
        stmt = (OracleCallableStatement)
                 conn.prepareCall(FIXUP_METRICS_SQL);

        stmt.execute();
      }
      catch (SQLException e)
      {
        // The fix-up failure also ends the job. By then the staging table is already filled, and
        // connectionCleanup truncates it.
        String result_msg = "Failed to fix up metrics tracking table: " + e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg, e);
      }
      finally
      {
        JDBCUtil.close(stmt);
      }
    } // prepareTargetsForShipment

    //
    // generateDataFiles prepares data for uploading and shipping.
    // This is done in batches of staged targets.
    //
    private static void generateDataFiles(OracleConnection conn,
                                          GcCollectionMgr collMgr)
      throws HarvesterException
    {
      // Staging and fix-up run inside this method, so every call rebuilds the numbering before the
      // batches are read.
      prepareTargetsForShipment(conn);

      // Equals the number of staged targets, because idx comes from a sequence restarted at 1. An
      // empty staging table gives -1, and the loop below then runs zero times.
      int maxIdx = getMaxStagingIndex(conn);

      // consecutive errors with the same message prefix abort the job
      // unless errors are to be ignored
      String previousExceptionMsgPrefix = null;
      // Counts errors in a row whose messages share previousExceptionMsgPrefix. A successful
      // target resets it to 0, while ignored targets and non-HarvesterException failures leave it
      // unchanged.
      int consecutiveExceptionCount = 0;
      // Total number of "Could not determine OCM target name" errors over the whole job. These
      // errors never count toward the consecutive limit.
      int unknown_exception = 0;

      // loop through targets in batches
      for (int startIdx = 1, endIdx = startIdx + NUM_OF_TARGET_IN_BATCH;
           startIdx <= maxIdx;
           startIdx += NUM_OF_TARGET_IN_BATCH, endIdx += NUM_OF_TARGET_IN_BATCH)
      {
        ArrayList binds = new ArrayList(1);
        binds.add(new Object [] { new Integer(startIdx), new Integer(endIdx) });

        // Each pass reads the window [startIdx, endIdx). With maxIdx 600 the windows are 1-256,
        // 257-512 and 513-768, the last returning indexes 513 to 600. A window can come back
        // empty, for example when the 11.2 query's join to mgmt_targets drops every staged pair in
        // it.
        ArrayList result = getTargetsBatch(conn, startIdx, endIdx);

        if (result == null || result.isEmpty())
          continue;

        // Looked up once per batch and handed to every target in the batch, instead of once per
        // target.
        HarvesterMetadata oHMD = HarvesterMetadata.getInstance(conn);

        // process each target and generate the files
        // for the data being uploaded
        for (int idx = 0, size = result.size(); idx < size; ++idx)
        {
          // Positions follow the GET_TARGET_BATCH select list. Adding or reordering columns there
          // shifts every value read here.
          int col = 0;
          Object [] targetProps = (Object [])result.get(idx);
          String targetName = (String)targetProps[col++];
          String targetType = (String)targetProps[col++];
          String targetDisplayName = (String)targetProps[col++];
          String targetHostName  = (String)targetProps[col++];
          String targetTZRegion  = (String)targetProps[col++];
          String targetHome = (String)targetProps[col++];
          String targetDiscoveredName = (String)targetProps[col++];

          try
          {
            // perf_tg_total is counted before processing, so every target read from a batch is
            // counted whether it succeeds, is ignored or fails.
            GCHarvesterPerf.incrementPerf("perf_tg_total", 1);
            generateDataFilesForEMTarget(collMgr, conn, targetName, targetType,targetDisplayName,
                                         targetHostName, targetTZRegion, targetHome, oHMD,targetDiscoveredName);

            // clean target cache entry for this specific target
            TargetCacheManager.cleanCache(targetName,targetType);

            // Expect successful collection from target
            GCHarvesterPerf.incrementPerf("perf_tg_suc", 1);
            // Any successful target ends a run of errors.
            consecutiveExceptionCount = 0;
          }
          catch(IgnoreTargetException e)
          {
            // Counted as ignored and logged only at debug level. It neither resets nor extends a
            // run of errors.
            GCHarvesterPerf.incrementPerf("perf_tg_ignore", 1);
            if( s_log.isDebugEnabled() )
              {
                String exceptionMsg = e.getMessage();
                s_log.debug("GC OCM Harvester: " + exceptionMsg);
              }
          }
          catch (HarvesterException e)
          {
            String exceptionMsg = e.getMessage();
            // Every HarvesterException is logged once here with the target's name and type, before
            // being classified below.
            s_log.error("GC OCM Harvester: " + "Error while processing targetname," +
                               "target_type: " + targetName + ", " + targetType  + ": " + exceptionMsg);

            // only the first NUM_OF_TGT_EXCEPTIONS_TO_IGNORE unknown target names are logged again
            if (null != exceptionMsg && exceptionMsg.startsWith("Could not determine OCM target name"))
            {
              if (unknown_exception++ < NUM_OF_TGT_EXCEPTIONS_TO_IGNORE)
                s_log.error("GC OCM Harvester: " + exceptionMsg);
            }
            else
            { // count consecutive exceptions that start with the same prefix
              // The prefix is the first 15 characters, or the whole message when it is shorter:
              // "Timeout" stays "Timeout". A null message gives a null prefix.
              String exceptionMsgPrefix = (exceptionMsg == null ? null :
                  exceptionMsg.substring(0, Math.min(MSG_PREFIX_LENGTH, exceptionMsg.length())));
              // Two null prefixes count as equal, so a run of errors without messages is limited
              // like any other. A different prefix restarts the count at 1 and becomes the new
              // reference.
              if (
                 ( (exceptionMsgPrefix == null) && (previousExceptionMsgPrefix == null) ) ||
                 ( (exceptionMsgPrefix != null) && (exceptionMsgPrefix.equals(previousExceptionMsgPrefix)) )
                 )
                 consecutiveExceptionCount++;
              else
              {
                consecutiveExceptionCount = 1;
                previousExceptionMsgPrefix = exceptionMsgPrefix;
              }

              // The job stops on the tenth consecutive matching error. Counts 1 to 9 move on to
              // the next target.
              if (consecutiveExceptionCount < NUM_OF_TGT_EXCEPTIONS_TO_IGNORE)
                continue;

              // With ignoreErrors set, the warning is logged for the tenth and every later error
              // in the same run, because nothing on this path resets the count.
              if (!GCHarvesterEnv.ignoreErrors() )
              {
                s_log.error("GC OCM Harvester: "+"Exiting Harvester Job as no. of harvester errors exceeded maximum limit.");
                if( s_log.isDebugEnabled() )
                  {
                    exceptionMsg = e.getMessage();
                    s_log.debug("GC OCM Harvester: " + exceptionMsg);
                  }
                // Rethrowing the original exception leaves both loops. The finally block in
                // performOCMCollections then waits for uploads and truncates the staging table.
                throw e;
              }
              else
              {
                // keep attempting to harvest the remaining targets
                s_log.warn("GC OCM Harvester: "+"Harvester Job has more than " + NUM_OF_TGT_EXCEPTIONS_TO_IGNORE +" consecutive harvester errors. " +
                    "Harvester will still try to harvest as many as target as possible. Please look for Harvester errors in logs to get more details.");
              }
            }
          }
          catch (Throwable e)
          {
            // Any other Throwable, Errors included, is logged and skipped without changing either
            // counter, so one target's runtime failure does not stop the batch.
            String exceptionMsg = e.getMessage();
            s_log.error("GC OCM Harvester: " + "Error while processing targetname," +
                               "target_type: " + targetName + ", " + targetType  + ": " + exceptionMsg);
            if( s_log.isDebugEnabled() )
              {
                s_log.debug("GC OCM Harvester: " + exceptionMsg, e);
              }

            // do not count this exception but continue with the next target
          }
        } // loop through targets
      } // loop through batches of targets

      // Logged once at the end when the count reached 10, that is, when the repeated logging of
      // these messages was cut off.
      if (unknown_exception >= NUM_OF_TGT_EXCEPTIONS_TO_IGNORE)
      {
        s_log.error("GC OCM Harvester: " +
                    "Could not determine OCM target name for a total of " +
                    unknown_exception + " targets");
      }
    } // generateDataFiles


    // for a given EM target, iterates over its tracked metrics and
    // generates one data file per snapshot (additional target info and
    // snapshot type combination); Oracle homes listed as additional target
    // info of other than WLS/GVM targets are collected as oracle_home targets
    private static void generateDataFilesForEMTarget(
                   GcCollectionMgr collMgr,
                   OracleConnection conn,
                   String targetName,
                   String targetType,
                   String targetDisplayName,
                   String hostName,
                   String targetTZRegion,
                   String targetHome,
                   HarvesterMetadata oHMD,
                   String targetDiscoveredName)
      throws HarvesterException
    {
      String result_msg = null;
      // Rows arrive sorted by addl_target_info with nulls first, then snapshot_type, then
      // table_name descending with nulls first. The loop relies on this order: rows of one
      // snapshot are adjacent, and rows carrying an Oracle home path come after all rows without
      // one.
      ArrayList metricsToLoad = getMetricsForTarget(conn, targetName, targetType);

      // Null is taken to mean the tracking rows disappeared after staging, for example through the
      // fix-up deletes. The caller increments perf_tg_suc after this returns, so the adjustment
      // leaves one more ignored target and no added success.
      if (null == metricsToLoad)
      {
        // target was most likely removed
        result_msg = "Failed to get any metrics from OCM tracking table for target " + targetName +
                     " of type " + targetType + " even though the target is in the staging table: target was most likely removed";
        s_log.debug("GC OCM Harvester: " + result_msg);

        GCHarvesterPerf.incrementPerf("perf_tg_suc", -1);
        GCHarvesterPerf.incrementPerf("perf_tg_ignore", 1);
        return;
      }

      // A size of 0 skips the loop, and the final block below then runs with the initial values.
      int size = metricsToLoad.size();

      // false when an OCheck snapshot has no changed table
      boolean generate = true;
      // true while the rows describe an Oracle home
      boolean isHomeRows = false;

      String ocmTargetType = null;
      String ocmSnapshotType = null;
      String snapshotType = null;
      String prevSnapshotType = null;
      String addlTargetInfo = null;
      String prevAddlTargetInfo = null;
      String addlTargetInfoLower = null;
      String prevAddlTargetInfoLower = null;
      HarvesterSnapshotMD oSMD = null;

      // OCM metrics of the current snapshot
      ArrayList metricsToBeUpdated = new ArrayList();

      // A snapshot is a run of rows sharing addl_target_info and snapshot_type. Its data file is
      // written when the next run starts or, for the last run, after the loop, using the OCM
      // metrics gathered in metricsToBeUpdated.
      for (int row = 0; row < size; ++row)
      {
        Object [] cRow = (Object [])metricsToLoad.get(row);
        // Row columns: 0 addl_target_info, 1 snapshot_type, 2 table_name (null unless changed), 3
        // addl_target_info lowercased for Windows hosts, otherwise null.
        addlTargetInfo = (String)cRow[0];
        addlTargetInfoLower = (String)cRow[3];

        // Oracle home rows keep the oracle_home_config snapshot type
        if (!isHomeRows)
          snapshotType = (String)cRow[1];

        String tblName = (String)cRow[2];
        // OCheck rows, and oracle_db_adrinfo rows whose changed table is MGMT_ECM_ADR_INFO, bypass
        // snapshot metadata: their EM types are used as OCM types and no OCM metrics are listed
        // for them. tblName is null for unchanged rows, so an unchanged oracle_db_adrinfo row, or
        // one for MGMT_ECM_SCN_INFO, goes through metadata as usual.
        boolean isOCheck = snapshotType.equals("OCheck");
        boolean isAdrInfo = snapshotType.equals("oracle_db_adrinfo") && "MGMT_ECM_ADR_INFO".equals(tblName);

        // Any row with a changed table name turns generation back on. The flag is set to false
        // only when a new OCheck snapshot starts on a row without a changed table.
        if (tblName != null)
          generate = true;

        // a new snapshot starts with different additional target info or snapshot type
        if (row == 0 ||
            prevAddlTargetInfo == null && addlTargetInfo != null ||
            prevAddlTargetInfo != null && !prevAddlTargetInfo.equals(addlTargetInfo) ||
            !prevSnapshotType.equals(snapshotType))
        {
          // generate the data file of the previous snapshot
          if (row > 0)
          {
            // For domain, cluster, farm and application targets, and for guest VMs on pre-11.2 GC,
            // the previous run's addl_target_info replaces targetHome before the file is written.
            // RESYNC_CODE fills that column with the WebLogicHome property, or with a VM
            // identifier for guest VMs.
            if ("oracle_vm_guest".equals(targetType) && GCVersion.pre11_2GC() ||
                "weblogic_domain".equals(targetType) ||
                "weblogic_cluster".equals(targetType) ||
                "oracle_ias_farm".equals(targetType) ||
                "j2ee_application".equals(targetType))
              {
                targetHome = prevAddlTargetInfo;
              }

            // For Oracle home runs, the home path and its lowercased form are passed as the home.
            // For other runs, the batch's home column or the override above is passed, with no
            // lowercased value.
            if (generate)
              generateDataFile(collMgr,
                               conn,
                               targetName,
                               targetType,
                               prevSnapshotType,
                               ocmTargetType,
                               ocmSnapshotType,
                               isHomeRows ? prevAddlTargetInfo : targetHome,
                               isHomeRows ? prevAddlTargetInfoLower : null,
                               targetDisplayName,
                               hostName,
                               targetTZRegion,
                               metricsToBeUpdated,
                               targetDiscoveredName);
          }

          // the flag now describes the snapshot that starts on this row
          generate = !(isOCheck && tblName == null);

          // A new list for each snapshot, so the list already passed for the previous snapshot's
          // file is not changed by later rows.
          metricsToBeUpdated = new ArrayList();

          // Any non-null addl_target_info on other target types is treated as an Oracle home.
          // targetType and snapshotType become oracle_home and oracle_home_config and stay that
          // way for the rest of this target, because isHomeRows stops snapshotType from being read
          // again. Runs then split only on the path, so a host with rows for "/home1" and "/home2"
          // produces one oracle_home file for each.
          isHomeRows = addlTargetInfo != null &&
                       !"oracle_vm_guest".equals(targetType) &&
                       !"weblogic_domain".equals(targetType) &&
                       !"weblogic_cluster".equals(targetType) &&
                       !"oracle_ias_farm".equals(targetType) &&
                       !"j2ee_application".equals(targetType);
          if (isHomeRows)
          {
            targetType = "oracle_home";
            snapshotType = "oracle_home_config";
          }

          if (!isOCheck && !isAdrInfo)
          {
            // An unknown target and snapshot pair aborts this target with HarvesterException,
            // which generateDataFiles counts toward its consecutive-error limit.
            oSMD = oHMD.getSnapshotMD(targetType, snapshotType);
            if (oSMD == null)
            {
              throw new HarvesterException("Unrecognized snapshot type " + snapshotType +
                                           " for target type " + targetType);
            }
            // OCM names come from the snapshot metadata and may differ from the EM target and
            // snapshot types passed alongside them.
            ocmTargetType = oSMD.getOCMTargetType();
            ocmSnapshotType = oSMD.getOCMSnapshotType();
          }
          else
          {
            // OCheck and ADR runs keep their EM names. oSMD keeps the value from an earlier run
            // and is not used for them, because addOCMMetricsToList is skipped.
            ocmTargetType = targetType;
            ocmSnapshotType = snapshotType;
          }

          // Updated only when a run starts, so within a run the previous values equal the current
          // ones.
          prevAddlTargetInfo = addlTargetInfo;
          prevAddlTargetInfoLower = addlTargetInfoLower;
          prevSnapshotType = snapshotType;
        }

        // Called for every row of a run, including its first. Rows with a null table name add
        // nothing.
        if (!isOCheck && !isAdrInfo)
          addOCMMetricsToList(oSMD, targetType, snapshotType, tblName, metricsToBeUpdated);
      } // loop over target/snapshot combinations

      // The same home override as inside the loop, applied to the final run using the last row's
      // addl_target_info.
      if ("oracle_vm_guest".equals(targetType) && GCVersion.pre11_2GC() ||
          "weblogic_domain".equals(targetType) ||
          "weblogic_cluster".equals(targetType) ||
          "oracle_ias_farm".equals(targetType) ||
          "j2ee_application".equals(targetType))
        {
          targetHome = addlTargetInfo;
        }

      // Writes the last run, which the loop cannot flush because no later row starts a new run.
      if (generate)
        {
          generateDataFile(collMgr,
                           conn,
                           targetName,
                           targetType,
                           snapshotType,
                           ocmTargetType,
                           ocmSnapshotType,
                           isHomeRows ? addlTargetInfo : targetHome,
                           isHomeRows ? addlTargetInfoLower : null,
                           targetDisplayName,
                           hostName,
                           targetTZRegion,
                           metricsToBeUpdated,
                           targetDiscoveredName);
        }
    } // generateDataFilesForEMTarget

    //
    // generateDataFile takes data arguments and calls GC api to collect
    // and persist the data
    //
    private static void generateDataFile(GcCollectionMgr collMgr,
                                  OracleConnection conn,
                                  String targetName,
                                  String targetType,
                                  String snapshotType,
                                  String ocmTargetType,
                                  String ocmSnapshotType,
                                  String targetHome,
                                  String targetHomeLower,
                                  String targetDisplayName,
                                  String hostName,
                                  String targetTZRegion,
                                  ArrayList metricsToBeUpdated,
                                  String targetDiscoveredName)
        throws HarvesterException
    {
      // Bundles every value for one snapshot into a single GcCollectionInfo. The manager collects
      // and persists through the shared uploader instance, which ensureUploadIsComplete later
      // waits on.
      GcCollectionInfo gcTgtInfo =
          new GcCollectionInfo(conn,
                               targetName,
                               targetDisplayName,
                               targetDiscoveredName,
                               targetType,
                               snapshotType,
                               targetTZRegion,
                               hostName,
                               targetHome,
                               targetHomeLower,
                               ocmTargetType,
                               ocmSnapshotType,
                               metricsToBeUpdated);

  		// The callback is told whether any OCM metrics were listed. The flag is false when the
  		// snapshot had no changed mapped table, and also for OCheck and ADR-info runs.
  		collMgr.collectAndPersistGcMetrics(gcTgtInfo,
                                        GCUploadManager.getGCUploaderInstance(),
                                        new UploadCallBack(targetName, targetType, targetHome, snapshotType, ! metricsToBeUpdated.isEmpty(), conn),
                                        conn);
    } // generateDataFile


    /**
     * Returns the staged targets whose idx lies in [startIdx, endIdx), ordered by idx. The two
     * integers are bound as numbers, and seven string columns are read with sizes from 64 to 1024,
     * the largest for the home path.
     */
    private static ArrayList getTargetsBatch(OracleConnection conn,
                                             int startIdx,
                                             int endIdx)
      throws HarvesterException
    {
      String result_msg = null;
      ArrayList binds = new ArrayList(1);
      binds.add(new Object [] { new Integer(startIdx), new Integer(endIdx) });

      // WARNING:
      // The following query's output order must match order of code reference in
      // generateDataFiles(), and are represented in this order:
      // 1.  target_name
      // 2.  target_type
      // 3.  display_name
      // 4.  host target name
      // 5.  timezone_region
      // 6.  home
      // 7.  discovered_name
      try
      {
        return TrackUtilities.executePreparedStatement(
                conn,
                getQuery("GET_TARGET_BATCH"),
                new int [] { 2, 2 },
                binds,
                new int [] { 1, 1, 1, 1, 1, 1, 1 },
                new int [] { 256, 64, 256, 256, 64, 1024, 256 },
                false);
      }
      catch (Exception e)
      {
        // Any failure of the call is wrapped with its cause, and generateDataFiles propagates it,
        // ending the job.
        result_msg = "Failed to get a batch of targets to process: " +
                     e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg, e);
      }
    }


    /**
     * Returns the highest staging index, or -1 when there is none, so generateDataFiles knows
     * where to stop its batch loop.
     */
    private static int getMaxStagingIndex(OracleConnection conn)
      throws HarvesterException
    {
      ArrayList result = null;
      String result_msg = null;

      try
      {
        // max(idx) is read as a number and cast to Integer below, the same assumption
        // getResyncNumberFromRepository makes about number columns.
        result = TrackUtilities.executePreparedStatement(
          conn,
          "SELECT max(idx) FROM mgmt_ocm_upl_metrics_tmp",
          null,
          null,
          new int [] { 2 },
          new int [] { 0 },
          false);
      }
      catch (Exception e)
      {
        result_msg = "Failed to get maximum staging index: " + e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg, e);
      }

      // Defensive: an aggregate without GROUP BY always yields one row, so an empty table gives a
      // null value rather than no row.
      if (result == null || result.isEmpty())
      {
        // we expect one row
        result_msg = "Failed to get maximum staging index: is the staging table empty?";
        s_log.error("GC OCM Harvester: " + result_msg);
        throw new HarvesterException(result_msg);
      }

      // A null max, from an empty staging table, becomes -1 so the caller's loop condition
      // startIdx <= maxIdx is false from the start.
      return(((Object [])result.get(0))[0] == null ?
            -1 : ((Integer)((Object [])result.get(0))[0]).intValue());
    }


    /**
     * Lists each tracked combination of addl_target_info, snapshot_type and table for one target,
     * except internal_props. table_name is reported only where is_changed = 1, so DISTINCT merges
     * a snapshot's unchanged rows into one row with a null table. The lowercase column is filled
     * only when the target itself is a host whose category_prop_1 contains WINDOWS, turning
     * "C:\App" into "c:\app".
     */
    private static ArrayList getMetricsForTarget(OracleConnection conn,
                                                 String targetName,
                                                 String targetType)
      throws HarvesterException
    {
      String result_msg = null;

      ArrayList binds = new ArrayList(1);
      // The bind order follows the placeholders: target type first, then target name.
      binds.add(new Object [] { targetType, targetName });

      try
      {
        return TrackUtilities.executePreparedStatement(
                  conn,
                  // tracked snapshots of the target; table name only for changed metrics
                  "  SELECT DISTINCT um.addl_target_info, um.snapshot_type, \n" +
                  "         CASE WHEN um.is_changed = 1 THEN um.table_name\n" +
                  "              ELSE NULL END AS table_name,\n" +
                  "         (SELECT (\n" +
                  "            CASE \n" +
                  "              WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN\n" +
                  "                NLS_LOWER(um.addl_target_info)\n" +
                  "              ELSE NULL\n" +
                  "            END)\n" +
                  "          FROM mgmt_targets t2\n" +
                  "          WHERE t2.target_name = um.target_name\n" +
                  "          AND t2.target_type = 'host') addl_target_info_lower\n" +
                  "    FROM mgmt_ocm_upl_metrics um\n" +
                  "   WHERE um.target_type = ?\n" +
                  "     AND um.target_name = ?  \n" +
                  "     AND um.snapshot_type <> 'internal_props' \n" +
                  "   ORDER BY um.addl_target_info NULLS FIRST, um.snapshot_type,\n" +
                  "            table_name DESC NULLS FIRST \n",
                  new int [] { 1, 1 },
                  binds,
                  new int [] { 1, 1, 1, 1 },
                  new int [] { 128, 64, 30, 128 },
                  false);
      }
      catch (Exception e)
      {
        result_msg = "Failed to get changed metrics and unchanged snapshots for target " +
                    targetName + " of type " + targetType + ": " + e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);
        // The failure ends only this target. generateDataFiles catches the HarvesterException and
        // applies its error counting.
        throw new HarvesterException(result_msg, e);
      }
    } // getMetricsForTarget


    // adds the OCM metrics mapped to the given EM table of the snapshot
    // to metricsToBeUpdated; nothing is added when tblName is null
    private static void addOCMMetricsToList(HarvesterSnapshotMD oSMD,
                                            String targetType,
                                            String snapshotType,
                                            String tblName,
                                            ArrayList metricsToBeUpdated)
      throws HarvesterException
    {
      // Unchanged rows carry a null table and add nothing, so a snapshot with no changed tables
      // ends with an empty list.
      if (tblName == null)
        return;

      // The EM table must be known to the snapshot metadata. An unknown name aborts the target
      // instead of being silently dropped.
      HarvesterEMMetricMD oMMD = oSMD.getEMMetricMD(tblName);
      if (null == oMMD)
      {
        String result_msg = "Unrecognized metric " + tblName + " in snapshot type " +
                     snapshotType + " for target type " + targetType;
        throw new HarvesterException(result_msg);
      }

      // A null array adds nothing. Each OCM metric mapped to the EM table is appended, so several
      // changed EM tables of one snapshot build up in one list.
      HarvesterOCMMetricMD[] aTables = oMMD.getOCMMetrics();

      if (aTables != null)
        for (int i=0; i<aTables.length; ++i)
          {
            metricsToBeUpdated.add(aTables[i]);
          }
    }

    //
    // performPeriodicCollectionUpdates processes MD from mgmt_ocm_upl_periodic_full
    // and marks the metrics whose period has expired as changed in
    // mgmt_ocm_upl_metrics
    //
    private static void performPeriodicCollectionUpdates(OracleConnection conn)
    {
      // execute stored procedure code
      OracleCallableStatement stmt = null;

      try
      {
        // l_cur_date is read once, so every entry handled in this run gets the same last_update.
        // DATE + period adds days: a period of 30 with last_update 31 days ago is due, and a null
        // last_update is always due. Each due entry marks all matching tracking rows as changed
        // and stamps the entry, committing after each entry.
        stmt = (OracleCallableStatement) conn.prepareCall(
      	  "DECLARE \n" +
          "  l_cur_date DATE := sysdate;\n" +
      	  "\n" + 
      	  "  -- selects metrics to be updated \n" +
      	  "  CURSOR full_update_metrics IS\n" +
      	  "    SELECT target_type, snapshot_type, table_name\n" +
      	  "      FROM mgmt_ocm_upl_periodic_full f\n" +
      	  "     WHERE f.last_update IS NULL\n" +
      	  "        OR f.last_update + f.period < l_cur_date;\n" +
      	  "BEGIN\n" +
      	  "\n" +
      	  "  FOR f IN full_update_metrics LOOP\n" +
      	  "    BEGIN \n" +
      	  "      UPDATE mgmt_ocm_upl_metrics m\n" +
      	  "         SET m.is_changed = 1\n" +
      	  "       WHERE m.target_type = f.target_type\n" +
      	  "         AND m.snapshot_type = f.snapshot_type\n" +
      	  "         AND m.table_name = f.table_name;\n" +
      	  "\n" +
      	  "      UPDATE mgmt_ocm_upl_periodic_full pf \n" +
      	  "         SET pf.last_update = l_cur_date\n" +
      	  "       WHERE pf.target_type = f.target_type\n" +
      	  "         AND pf.snapshot_type = f.snapshot_type\n" +
      	  "         AND pf.table_name = f.table_name; \n" +
      	  "\n" +
      	  "      COMMIT;\n" +
      	  "\n" +
      	  "    EXCEPTION WHEN OTHERS THEN\n" +
      	  "\n" +
      	  "      -- perform update in chunks\n" +
      	  "      DECLARE\n" +
      	  "        l_num NUMBER;\n" +
      	  "      BEGIN\n" +
      	  "\n" +
      	  "        LOOP\n" +
      	  "          UPDATE mgmt_ocm_upl_metrics m\n" +
      	  "           SET m.is_changed = 1\n" +
      	  "         WHERE m.is_changed = 0\n" +
      	  "           AND m.target_type = f.target_type\n" +
      	  "           AND m.snapshot_type = f.snapshot_type\n" +
      	  "           AND m.table_name = f.table_name\n" +
      	  "           AND ROWNUM <= MGMT_GLOBAL.MAX_COMMIT; \n" +
      	  "\n" +
      	  "          l_num := SQL%ROWCOUNT;\n" +
      	  "\n" +
      	  "          COMMIT;\n" +
      	  "\n" +
      	  "          EXIT WHEN l_num < MGMT_GLOBAL.MAX_COMMIT;\n" +
      	  "        END LOOP; \n" +
      	  "\n" +
      	  "        UPDATE mgmt_ocm_upl_periodic_full pf\n" +
      	  "           SET pf.last_update = l_cur_date\n" +
      	  "         WHERE pf.target_type = f.target_type\n" +
      	  "           AND pf.snapshot_type = f.snapshot_type\n" +
      	  "           AND pf.table_name = f.table_name;\n" +
      	  "\n" +
      	  "        COMMIT;\n" +
      	  "\n" +
      	  "      EXCEPTION WHEN OTHERS THEN\n" +
      	  "\n" +
      	  "        MGMT_LOG.LOG_ERROR('GCHARVESTER', -203, \n" +
      	  "          'Encountered a problem during full periodic updates for target type ' ||\n" +
      	  "          f.target_type || ', snapshot type ' || f.snapshot_type || ', metric ' || \n" +
      	  "          f.table_name || ': ' || SQLCODE || ': ' || SQLERRM,\n" +
      	  "          v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n" +
      	  "\n" +
      	  "        RAISE;\n" +
      	  "\n" +
      	  "      END;\n" +
      	  "    END;\n" +
      	  "  END LOOP; -- over full_update_metrics\n" +
      	  "END;\n");

        // If the single UPDATE fails, the handler retries in chunks of MGMT_GLOBAL.MAX_COMMIT rows
        // that still have is_changed = 0, committing each chunk and stopping after one smaller
        // than the limit. Only a failure of that retry is logged as -203 and raised.
        stmt.execute();
      }
      catch (SQLException e)
      {
        String result_msg = "Failed to populate OCM metrics based on full periodic updates: " + e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);

        // The failure is also written to the repository log and then swallowed. Entries committed
        // before it keep their new last_update; the rest stay due and are picked up by the next
        // run.
        HarvesterUtil.logToRepository(conn, result_msg);
        // do not throw exception: we can try next time
        return;
      }
      finally
      {
        // Closed whether the block succeeded or the catch returned early.
        JDBCUtil.close(stmt);
      }
    } // performPeriodicCollectionUpdates



    /**
     * Empties the staging table at the end of every job that reaches the finally block in
     * performOCMCollections. A SQLException is logged locally and to the repository but not
     * rethrown, so a cleanup failure does not replace the job's own exception.
     */
    private static void connectionCleanup(OracleConnection conn)
    {
      OracleCallableStatement stmt = null;

      try
      {
        // empty the staging table
        stmt = (OracleCallableStatement)
                 conn.prepareCall("BEGIN EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics_tmp'; END;");

        stmt.execute();
      }
      catch (SQLException e)
      {
        String result_msg = "Failed to release OCM temp tables: " + e.getMessage();
        s_log.error("GC OCM Harvester: " + result_msg);

        // Logged in the repository as well, so the failure can be seen there even though the job's
        // result is unaffected.
        HarvesterUtil.logToRepository(conn, result_msg);
        // do not throw exception
        return;
      }
      finally
      {
        JDBCUtil.close(stmt);
      }
    } // connectionCleanup


    //
    // getQuery returns one of the SQL or PL/SQL code queries based on current
    // GC version; null for an unknown query id.
    //
    static String getQuery(String query_id)
    {
      // Generate and use GC-release-specific query, if necessary
      boolean pre11_2GC = GCVersion.pre11_2GC();
      // Five ids are known: GET_TARGET_BATCH, ADD_TARGETS_FOR_NEW_TT, RESYNC_CODE,
      // HISTORY_POPULATE_CODE and FIXUP_METRICS_SQL, each with a pre-11.2 and a later text.
      // ADD_TARGETS_FOR_NEW_TT loops over target types that have metadata rows but no tracking
      // rows and inserts per type, using special joins for VMs, WebLogic types and farms. It
      // commits per type and, on error, logs -201 and re-raises; the later text also adds OCheck
      // rows.
      String query = null;

      // Both texts read staged pairs with idx >= ? AND idx < ?, ordered by idx. The home column
      // takes the OracleHome property, outer-joined so targets without it get null, lowercased
      // when host_name's host reports WINDOWS; COALESCE keeps the raw value when no host row
      // exists. Pre-11.2 keeps guest VMs, which are not EM targets, by finding their server pool
      // through the uuid after the second underscore of addl_target_info ("id_APPEND_u1" gives
      // "u1"), and returns a null discovered_name.
      if (query_id.equals("GET_TARGET_BATCH"))
      {
        // WARNING:
        // The following query's output order must match order of code reference in
        // generateDataFiles()
        query = pre11_2GC ?
          
          // pre-11.2: include oracle_vm_guest and oracle_vm_server_host targets
          "  SELECT temp.target_name, temp.target_type, temp.display_name, temp.host_name, temp.timezone_region,  \n" +
          "    (  /* lowercase home path if find host and it runs any kind of Windows */\n" +
          "                  COALESCE (  \n" +
          "           (SELECT (      \n" +
          "              CASE       \n" +
          "            WHEN INSTR(NLS_UPPER(t2.category_prop_1), 'WINDOWS') != 0 THEN  \n" +
          "              NLS_LOWER(p.property_value) \n" +
          "            ELSE p.property_value \n" +
          "              END) \n" +
          "            FROM mgmt_targets t2 \n" +
          "            WHERE t2.target_name = temp.host_name \n" +
          "            AND t2.target_type = 'host'), \n" +
          "           p.property_value) ) home,                        \n" +
          "           null discovered_name --mgmt_targets.discovered_name is not present in pre112 so null\n" +
          "  FROM mgmt_target_properties p,  \n" +
          "     (SELECT t.target_guid, (CASE WHEN o.target_type = 'oracle_vm_guest' THEN o.target_name ELSE t.target_name END) target_name, \n" +
          "             o.target_type ,(CASE WHEN o.target_type = 'oracle_vm_guest' THEN o.target_name ELSE t.display_name END) display_name, \n" +
          "             t.host_name, t.timezone_region , o.idx\n"+
          "      FROM   mgmt_ocm_upl_metrics_tmp o, mgmt_targets t \n" +
          "      WHERE ( \n" +
          "             /* look for GVM and its target_guid */\n" +
          "             ( o.target_type = 'oracle_vm_guest' AND\n\n" +
          "               t.target_guid in (\n\n" +
          "               SELECT distinct server_pool_guid from mgmt_virt_vm_master, mgmt_ocm_upl_metrics tgt_info \n" +
          "                    where vm_uuid = (substr ( tgt_info.addl_target_info, instr( tgt_info.addl_target_info,'_',1,2 )+1 ) )\n" +
          "                    and tgt_info.target_name = o.target_name\n" +
          "                    and tgt_info.target_type = 'oracle_vm_guest'\n\n" +
          "\n" +
          "               )\n" +
          "             )\n" +
          "      OR (\n" +
          "               o.target_type = 'oracle_vm_server_host' AND\n" +
          "               t.target_type = 'oracle_vm_server' AND\n" +
          "               t.target_name = o.target_name\n" +
          "      )\n" +
          "             /* or look for other target types and there target_guid */\n" +
          "      OR     ( o.target_type = t.target_type  AND \n" +
          "               o.target_name = t.target_name \n" +
          "             )\n\n" +
          "      ) AND o.idx >= ? AND o.idx < ? )temp  \n\n" +
          "  WHERE temp.target_guid = p.target_guid (+) \n" +
          "  AND 'OracleHome' = p.property_name(+) \n" +
          "  ORDER BY temp.idx\n"
          :

          // 11.2 and later: add discovered_name to output columns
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
          "    FROM mgmt_ocm_upl_metrics_tmp o, \n" +
          "           mgmt_targets t, \n" +
          "         mgmt_target_properties p\n" +
          "   WHERE o.idx >= ? AND o.idx < ?\n" +
          "     AND t.target_name = o.target_name\n" +
          "     AND t.target_type = o.target_type\n" +
          "     AND t.target_guid = p.target_guid (+)\n" +
          "     AND 'OracleHome' = p.property_name(+)\n" +
          "   ORDER BY o.idx\n";

      }
      else if (query_id.equals("ADD_TARGETS_FOR_NEW_TT"))
      {
        // adds the targets of target types which have metadata but no
        // tracked metrics yet, e.g. target types introduced by an upgrade
     query = pre11_2GC ? 
           "BEGIN  \n" +
           "     -- This is the harvester upgarde scenario WHERE the major version gets upgraded , the procedure will take   \n" +
           "     -- care of adding the new targets coming FROM new target type if were introduced with upgrade  \n" +
           "\n" +
           "     -- Find all the target types which are present in mgmt_ocm_upl_md_tbls but not in mgmt_ocm_upl_metrics  \n" +
           "     -- Loop over each target type and update the mgmt_ocm_upl_metrics if new targets found  \n" +
           "\n" +
           "     FOR record IN ( SELECT DISTINCT(target_type) FROM mgmt_ocm_upl_md_tbls mt    \n" +
           "                     WHERE NOT EXISTS (SELECT target_type FROM mgmt_ocm_upl_metrics um \n" +
           "                                       WHERE um.target_type = mt.target_type))  \n" +
           "     LOOP  \n" +
           "\n" +
           "        -- GVM target type requires special casing\n" +
           "        -- GVM is not a target in EMGC and its snapshot comes from oracle_vm_server target\n" +
           "        IF record.target_type = 'oracle_vm_guest' THEN  \n" +
            "\n" +
           "               -- populate oracle guest vm target type metrics  \n" +
           "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
           "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)  \n" +
           "                 -- defaults used for:  is_changed  \n" +
           "               SELECT gvm.vm_domain_name, h.target_type, h.snapshot_type, \n" +
           "                      h.table_name, (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid)  \n" +
           "                 FROM mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h  \n" +
           "                WHERE h.target_type = 'oracle_vm_guest'\n" +
           "                  AND gvm.vm_ovm_id is not null\n" +
           "                  AND h.snapshot_type = 'oracle_ovm_vm_config';  \n" +
           "\n" +
           "        -- OVSP target type requires special casing\n" +
           "        -- OVSP is a repository side target in EMGC and does not have any snapshot\n" +
           "        ELSIF  record.target_type = 'oracle_vm_server_pool' THEN  \n" +
           "\n" +
           "             -- populate oracle vm server pool target type metrics  \n" +
           "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
           "                 (target_name, target_type, snapshot_type, table_name)  \n" +
           "                 -- defaults used for:  addl_target_info, is_changed  \n" +
           "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name  \n" +
           "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h  \n" +
           "                WHERE t.target_type = 'oracle_vm_server_pool'  \n" +
           "                  AND h.target_type = 'oracle_vm_server_pool';  \n" +
           "\n" +
           "        ELSIF  record.target_type = 'oracle_vm_server_host' THEN\n" +
           "\n" +
           "             -- populate oracle vm server host target type metrics\n" +
           "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
           "                 (target_name, target_type, snapshot_type, table_name)\n" +
           "                 -- defaults used for:  addl_target_info, is_changed\n" +
           "               SELECT t.target_name, 'oracle_vm_server_host', h.snapshot_type, h.table_name\n" +
           "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h\n" +
           "                WHERE t.target_type = 'oracle_vm_server'\n" +
           "                  AND h.target_type = 'oracle_vm_server_host';\n" +
           "\n" +
           "        -- weblogic domain target type requires special casing\n" +
           "        ELSIF  record.target_type = 'weblogic_domain' THEN  \n" +
           "             -- populate weblogic domain target type metrics  \n" +
           "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
           "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)  \n" +
           "                 -- defaults used for:  is_changed  \n" +
           "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value \n" +
           "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p  \n" +
           "                WHERE t.target_type = 'weblogic_domain'\n" +
           "                  AND h.target_type = t.target_type \n" +
           "                  AND p.target_guid = t.target_guid \n" +
           "\t\t  AND p.property_name = 'WebLogicHome';\n" +
           "\n" +
           "        -- weblogic_cluster/j2ee_application target types requires special casing\n" +
           "        ELSIF  (record.target_type = 'weblogic_cluster' OR\n" +
           "\t\trecord.target_type = 'j2ee_application') THEN\n" +
           "             -- populate weblogic cluster target type metrics\n" +
           "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
           "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
           "                 -- defaults used for:  is_changed\n" +
           "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
           "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
           "                WHERE t.target_type = record.target_type\n" +
           "                  AND h.target_type = t.target_type\n" +
           "\t\t  AND assocs.source_target_guid = t.target_guid\n" +
           "\t\t  AND domain.target_guid = assocs.assoc_target_guid\n" +
           "\t\t  AND domain.target_type = 'weblogic_domain'\n" +
           "                  AND p.target_guid = domain.target_guid\n" +
           "                  AND p.property_name = 'WebLogicHome'; \n" +
           "\n" +
           "        -- oracle_ias_farm target type requires special casing\n" +
           "        ELSIF  record.target_type = 'oracle_ias_farm' THEN\n" +
           "              -- populate oracle ias farm target type metric\n" +
           "                INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
           "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
           "                 -- defaults used for:  is_changed\n" +
           "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
           "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
           "                WHERE t.target_type = record.target_type\n" +
           "                  AND h.target_type = t.target_type\n" +
           "                  AND assocs.source_target_guid = t.target_guid\n" +
           "                  AND domain.target_guid = assocs.assoc_target_guid\n" +
           "                  AND domain.target_type = 'weblogic_domain'\n" +
           "                  AND p.target_guid = domain.target_guid\n" +
           "                  AND p.property_name = 'WebLogicHome'\n" +
           "                  AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n" +
           "\n" +
           "        --if a new target type requires special casing , add a new ELSIF  \n" +
           "        -- This is for generic target types  \n" +
           "        ELSE  \n" +
           "               -- populate metrics other than host config and oracle home target type  \n" +
           "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
           "                 (target_name, target_type, snapshot_type, table_name)  \n" +
           "                 -- defaults used for:  addl_target_info, is_changed  \n" +
           "               SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name  \n" +
           "                 FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h  \n" +
           "                WHERE s.is_current = 'Y'  \n" +
           "                  AND s.target_type = h.target_type  \n" +
           "                  AND s.snapshot_type = h.snapshot_type  \n" +
           "                  AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration')  \n" +
           "                  AND s.target_type = record.target_type;  \n" +
           "\n" +
           "        END IF;  \n" +
           "       COMMIT;\n" +
           "     END LOOP;  \n" +
           "\n" +
           "     EXCEPTION WHEN OTHERS THEN   \n" +
           "\n" +
           "       MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,   \n" +
           "         'Encountered a problem during addtion of new targets for OCM upload: ' ||   \n" +
           "           SQLCODE || ': ' || SQLERRM,   \n" +
           "         v_log_level_in =>  MGMT_GLOBAL.G_ERROR);   \n" +
           "\n" +
           "       RAISE;   \n" +
           "\n" +
           "END;  \n" :
           
           // 11.2 and later
           "BEGIN  \n" +
           "     -- This is the harvester upgarde scenario WHERE the major version gets upgraded , the procedure will take   \n" +
           "     -- care of adding the new targets coming FROM new target type if were introduced with upgrade  \n" +
           "\n" +
           "     -- Find all the target types which are present in mgmt_ocm_upl_md_tbls but not in mgmt_ocm_upl_metrics  \n" +
           "     -- Loop over each target type and update the mgmt_ocm_upl_metrics if new targets found  \n" +
           "\n" +
           "     FOR record IN ( SELECT DISTINCT(target_type) FROM mgmt_ocm_upl_md_tbls mt    \n" +
           "                     WHERE NOT EXISTS (SELECT target_type FROM mgmt_ocm_upl_metrics um \n" +
           "                                       WHERE um.target_type = mt.target_type))  \n" +
           "     LOOP  \n" +
           "         -- weblogic domain target type requires special casing\n" +
           "        IF  record.target_type = 'weblogic_domain' THEN\n" +
           "             -- populate weblogic domain target type metrics\n" +
           "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
           "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
           "                 -- defaults used for:  is_changed\n" +
           "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
           "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n" +
           "                WHERE t.target_type = 'weblogic_domain'\n" +
           "                  AND h.target_type = t.target_type\n" +
           "                  AND p.target_guid = t.target_guid\n" +
           "                  AND p.property_name = 'WebLogicHome';\n" +
           "\n" +
           "        -- weblogic_cluster/j2ee_application target types requires special casing\n" +
           "        ELSIF  (record.target_type = 'weblogic_cluster' OR\n" +
           "                record.target_type = 'j2ee_application') THEN\n" +
           "             -- populate weblogic cluster target type metrics\n" +
           "               INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
           "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
           "                 -- defaults used for:  is_changed\n" +
           "               SELECT distinct t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
           "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
           "                WHERE t.target_type = record.target_type\n" +
           "                  AND h.target_type = t.target_type\n" +
           "                  AND assocs.source_target_guid = t.target_guid\n" +
           "                  AND domain.target_guid = assocs.assoc_target_guid\n" +
           "                  AND domain.target_type = 'weblogic_domain'\n" +
           "                  AND p.target_guid = domain.target_guid\n" +
           "                  AND p.property_name = 'WebLogicHome';\n" +
           "\n" +
           "        -- oracle_ias_farm target type requires special casing\n" +
           "        ELSIF  record.target_type = 'oracle_ias_farm' THEN\n" +
           "              -- populate oracle ias farm target type metric\n" +
           "                INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
           "                 (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
           "                 -- defaults used for:  is_changed\n" +
           "               SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
           "                 FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
           "                WHERE t.target_type = record.target_type\n" +
           "                  AND h.target_type = t.target_type\n" +
           "                  AND assocs.source_target_guid = t.target_guid\n" +
           "                  AND domain.target_guid = assocs.assoc_target_guid\n" +
           "                  AND domain.target_type = 'weblogic_domain'\n" +
           "                  AND p.target_guid = domain.target_guid\n" +
           "                  AND p.property_name = 'WebLogicHome'\n" +
           "                  AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n" +
           "\n" +
           "           --if a new target type requires special casing , add a new ELSIF\n" +
           "           -- This is for generic target types\n" +
           "        ELSE\n" +
           "          -- populate metrics other than host config and oracle home target type  \n" +
           "             INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
           "                 (target_name, target_type, snapshot_type, table_name)  \n" +
           "                 -- defaults used for:  addl_target_info, is_changed  \n" +
           "             SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name  \n" +
           "             FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h  \n" +
           "             WHERE s.is_current = 'Y'  \n" +
           "               AND s.target_type = h.target_type  \n" +
           "               AND s.snapshot_type = h.snapshot_type  \n" +
           "             --AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration')  \n" +
           "               AND s.target_type = record.target_type\n" +
           "               AND exists (select 'x' from mgmt_targets where target_guid = s.target_guid);  \n" +
           "         END IF;\n" +
           "         COMMIT;\n" +
           "\n" +
           "         INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics  \n" +
           "                 (target_name, target_type, snapshot_type, table_name)  \n" +
           "                 -- defaults used for:  addl_target_info, is_changed  \n" +
           "         SELECT distinct tg.target_name, tg.target_type, \n" +
           "                    'OCheck' snapshot_type, \n" +
           "                   'MGMT_DIAGNOSTIC_CHECK_ROWS' table_name\n" +
           "           FROM MGMT_DIAGNOSTIC_CHECK_ROWS d, mgmt_targets tg\n" +
           "          WHERE tg.target_guid = d.target_guid\n" +
           "            AND tg.target_type = record.target_type;  \n" +
           "         COMMIT;\n" +
           "     END LOOP;  \n" +
           "\n" +
           "     EXCEPTION WHEN OTHERS THEN   \n" +
           "\n" +
           "       MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,   \n" +
           "         'Encountered a problem during addtion of new targets for OCM upload: ' ||   \n" +
           "           SQLCODE || ': ' || SQLERRM,   \n" +
           "         v_log_level_in =>  MGMT_GLOBAL.G_ERROR);   \n" +
           "\n" +
           "       RAISE;   \n" +
           "\n" +
           "END;  \n";
      }
      else if (query_id.equals("RESYNC_CODE"))
      {
        // The truncate is DDL and commits at once, and each insert block commits separately, so a
        // failure midway leaves a partly filled table while the props updates, made last under one
        // commit, keep their old values. l_changes_ts is sysdate minus 1/(24*6) day, that is 10
        // minutes, so the first history scan overlaps the resync. Pre-11.2 adds VM,
        // host_configuration and three inventory rows per non-'I' home container; 11.2 adds
        // OCheck, ADR-info and SCN rows with last_harvest_ts 12 months back.
        query = pre11_2GC ?
		
		// pre-11.2
		       "DECLARE\n" +
               "  l_changes_ts DATE;\n" +
               "BEGIN\n" +
               "  -- Initialization / resynch code\n" +
               "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics';\n" +
               "\n" +
               "  -- would rather later send duplicate config than miss some changes\n" +
               "  -- assumption: history code does not take more than 10 minutes\n" +
               "  l_changes_ts := sysdate - 1 / (24 * 6); \n" +
               "\n" +
               "  -- populate metrics other than host config and oracle home target type\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n" +
               "    (target_name, target_type, snapshot_type, table_name)\n" +
               "    -- defaults used for:  addl_target_info, is_changed\n" +
               "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n" +
               "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
               "   WHERE s.is_current = 'Y'\n" +
               "     AND s.target_type = h.target_type \n" +
               "     AND s.snapshot_type = h.snapshot_type\n" +
               "     AND NOT (s.target_type = 'host' and s.snapshot_type = 'host_configuration');\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate oracle vm server pool target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name)\n" +
               "    -- defaults used for:  addl_target_info, is_changed\n" +
               "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name\n" +
               "      FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h\n" +
               "    WHERE t.target_type = 'oracle_vm_server_pool' \n" +
               "     AND h.target_type = 'oracle_vm_server_pool';\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate oracle guest vm target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
               "    -- defaults used for:  is_changed\n" +
               "  SELECT gvm.vm_domain_name, h.target_type, h.snapshot_type, h.table_name, (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) \n" +
               "      FROM mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h \n" +
               "    WHERE h.target_type = 'oracle_vm_guest' \n" +
               "     AND gvm.vm_ovm_id is not null\n" +
               "     AND h.snapshot_type = 'oracle_ovm_vm_config'; \n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               " -- populate vm_server as host\n" +
               " INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name)\n" +
               "    -- defaults used for:  addl_target_info, is_changed\n" +
               "  SELECT s.target_name, 'oracle_vm_server_host', s.snapshot_type, h.table_name\n" +
               "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
               "   WHERE s.is_current = 'Y'\n" +
               "     AND s.target_type = 'oracle_vm_server'\n" +
               "     AND h.target_type = 'oracle_vm_server_host'\n" +
               "     AND s.snapshot_type = h.snapshot_type;\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate weblogic domain target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
               "    -- defaults used for: is_changed\n" +
               "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
               "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n" +
               "    WHERE t.target_type = 'weblogic_domain' \n" +
               "     AND h.target_type = t.target_type\n" +
               "     AND p.target_guid = t.target_guid\n" +
               "     AND p.property_name = 'WebLogicHome';\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate weblogic_cluster/j2ee_application target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
               "    -- defaults used for: is_changed\n" +
               "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
               "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
               "    WHERE t.target_type in ('weblogic_cluster', 'j2ee_application')\n" +
               "     AND h.target_type = t.target_type\n" +
               "     AND assocs.source_target_guid = t.target_guid\n" +
               "     AND domain.target_guid = assocs.assoc_target_guid\n" +
               "     AND domain.target_type = 'weblogic_domain'\n" +
               "     AND p.target_guid = domain.target_guid\n" +
               "     AND p.property_name = 'WebLogicHome';\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate oracle_ias_farm target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
               "    -- defaults used for: is_changed\n" +
               "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
               "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
               "    WHERE t.target_type = 'oracle_ias_farm'\n" +
               "     AND h.target_type = t.target_type\n" +
               "     AND assocs.source_target_guid = t.target_guid\n" +
               "     AND domain.target_guid = assocs.assoc_target_guid\n" +
               "     AND domain.target_type = 'weblogic_domain'\n" +
               "     AND p.target_guid = domain.target_guid\n" +
               "     AND p.property_name = 'WebLogicHome'\n" +
               "     AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate metrics for host configs\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name) \n" +
               "    -- defaults used for:  addl_target_info, is_changed\n" +
               "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n" +
               "    FROM mgmt_ecm_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
               "   WHERE s.is_current = 'Y'\n" +
               "     AND s.target_type = h.target_type\n" +
               "     AND s.snapshot_type = h.snapshot_type\n" +
               "     AND s.target_type = 'host' \n" +
               "     AND s.snapshot_type = 'host_configuration';\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate oracle home target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
               "    -- defaults used for:  is_changed\n" +
               "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name, c.container_location\n" +
               "    FROM mgmt_ecm_snapshot s, mgmt_inv_container c, \n" +
               "         (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
               "           UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
               "           UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h \n" +
               "   WHERE s.is_current = 'Y'\n" +
               "     AND s.target_type = 'host' \n" +
               "     AND s.snapshot_type = 'host_configuration'\n" +
               "     AND s.snapshot_guid = c.snapshot_guid\n" +
               "     AND c.container_type != 'I';\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  MERGE INTO mgmt_ocm_upl_props p\n" +
               "  USING dual \n" +
               "     ON ( name = '" + CHANGES_TS_PROP_NAME + "' )\n" +
               "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n" +
               "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n" +
               "        VALUES ('" + CHANGES_TS_PROP_NAME + "', l_changes_ts);\n" +
               "\n" +
               "  -- update periodic full table since all its metrics are marked\n" +
               "  UPDATE mgmt_ocm_upl_periodic_full\n" +
               "     SET last_update = sysdate;\n" +
               "\n" +
               "  -- increment resync_seq_num for older code\n" +
               "  UPDATE mgmt_ocm_upl_props\n" +
               "     SET num_value = num_value + 1\n" +
               "   WHERE name = '" + RESYNC_SEQ_NUM_PROP_NAME + "';\n" +
               "\n" +
               "  -- update last full resynch timestamp\n" +
               "  MERGE INTO mgmt_ocm_upl_props p\n" +
               "  USING (SELECT SYSTIMESTAMP AT TIME ZONE 'GMT' AS ts FROM dual) t\n" +
               "     ON ( name = '" + LAST_FULL_RESYNC_TS + "' )\n" +
               "   WHEN MATCHED THEN UPDATE SET p.ts_value = t.ts\n" +
               "   WHEN NOT MATCHED THEN INSERT (name, ts_value) values\n" +
               "        ('" + LAST_FULL_RESYNC_TS + "', t.ts);\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "EXCEPTION WHEN OTHERS THEN\n" +
               "\n" +
               "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n" +
               "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n" +
               "      SQLCODE || ': ' || SQLERRM,\n" +
               "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n" +
               "\n" +
               "  RAISE;\n" +
               "\n" +
               "END;\n" :
               
               // 11.2 and later
               "DECLARE\n" +
               "  l_changes_ts DATE;\n" +
               "BEGIN\n" +
               "  -- Initialization / resynch code\n" +
               "  EXECUTE IMMEDIATE 'TRUNCATE TABLE mgmt_ocm_upl_metrics';\n" +
               "\n" +
               "  -- would rather later send duplicate config than miss some changes\n" +
               "  -- assumption: history code does not take more than 10 minutes\n" +
               "  l_changes_ts := sysdate - 1 / (24 * 6); \n" +
               "\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n" +
               "    (target_name, target_type, snapshot_type, table_name)\n" +
               "    -- defaults used for:  addl_target_info, is_changed\n" +
               "  SELECT s.target_name, s.target_type, s.snapshot_type, h.table_name\n" +
               "    FROM mgmt_ecm_gen_snapshot s, mgmt_ocm_upl_md_tbls h\n" +
               "   WHERE s.is_current = 'Y'\n" +
               "     AND s.target_type = h.target_type \n" +
               "     AND s.snapshot_type = h.snapshot_type \n" +
               "     --wls targets need to populate additional info with oracle home value\n" +
               "     --so populating them is custom query\n" +
               "     AND h.target_type not in ('weblogic_domain', 'weblogic_cluster',\n" +
               "                               'oracle_ias_farm', 'j2ee_application')\n" +
               "     AND exists (select 'x' from mgmt_targets where target_guid = s.target_guid);  \n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "   -- populate weblogic domain target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
               "    -- defaults used for: is_changed\n" +
               "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
               "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p\n" +
               "    WHERE t.target_type = 'weblogic_domain'\n" +
               "     AND h.target_type = t.target_type\n" +
               "     AND p.target_guid = t.target_guid\n" +
               "     AND p.property_name = 'WebLogicHome';\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate weblogic_cluster/j2ee_application target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
               "    -- defaults used for: is_changed\n" +
               "  SELECT distinct  t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
               "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
               "    WHERE t.target_type in ('weblogic_cluster', 'j2ee_application')\n" +
               "     AND h.target_type = t.target_type\n" +
               "     AND assocs.source_target_guid = t.target_guid\n" +
               "     AND domain.target_guid = assocs.assoc_target_guid\n" +
               "     AND domain.target_type = 'weblogic_domain'\n" +
               "     AND p.target_guid = domain.target_guid\n" +
               "     AND p.property_name = 'WebLogicHome';\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  -- populate oracle_ias_farm target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
               "    -- defaults used for: is_changed\n" +
               "  SELECT t.target_name, t.target_type, h.snapshot_type, h.table_name, p.property_value\n" +
               "     FROM mgmt_targets t, mgmt_ocm_upl_md_tbls h, mgmt_target_properties p, mgmt_target_assocs assocs, mgmt_targets domain\n" +
               "    WHERE t.target_type = 'oracle_ias_farm'\n" +
               "     AND h.target_type = t.target_type\n" +
               "     AND assocs.source_target_guid = t.target_guid\n" +
               "     AND domain.target_guid = assocs.assoc_target_guid\n" +
               "     AND domain.target_type = 'weblogic_domain'\n" +
               "     AND p.target_guid = domain.target_guid \n" +
               "     AND p.property_name = 'WebLogicHome' \n" +
               "     AND assocs.assoc_guid = mgmt_assoc.get_assoc_def_guid('contains', '*');\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics \n" +
               "    (target_name, target_type, snapshot_type, table_name)\n" +
               "    -- defaults used for:  addl_target_info, is_changed\n" +
               "  SELECT distinct tg.target_name, tg.target_type, \n" +
               "         'OCheck' snapshot_type, \n" +
               "         'MGMT_DIAGNOSTIC_CHECK_ROWS' table_name\n" +
               "    FROM MGMT_DIAGNOSTIC_CHECK_ROWS d, mgmt_targets tg\n" +
               "   WHERE tg.target_guid = d.target_guid;\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "  INSERT /*+ APPEND */ INTO MGMT_OCM_UPL_METRICS(target_name, target_type, snapshot_type, table_name, last_harvest_ts)\n" +
               "  /* \n" +
               "   * Association to get database from dbmachine\n" +
               "   * rac_database -> deployed_on -> oracle_dbmachine\n" +
               "   * rac_databas -> cluster_contains -> oracle_database\n" +
               "   */\n" +
               "  SELECT \n" +
               "         --RAC2DBMC.ASSOC_TYPE, DBMC.TARGET_TYPE, RAC2DB.ASSOC_TYPE, DB.TARGET_TYPE,\n" +
               "         DB.TARGET_NAME, \n" +
               "         DB.TARGET_TYPE, \n" +
               "         'oracle_db_adrinfo' SNAPSHOT_TYPE, \n" +
               "         'MGMT_ECM_ADR_INFO' TABLE_NAME,\n" +
               "         add_months(sysdate , -12) LAST_HARVEST_TS\n" +
               "  FROM GC_ASSOC_INSTANCES RAC2DBMC \n" +
               "  JOIN MGMT_TARGETS DBMC ON DBMC.TARGET_TYPE = 'oracle_dbmachine' AND DBMC.TARGET_GUID = RAC2DBMC.DEST_ME_GUID \n" +
               "  JOIN GC_ASSOC_INSTANCES RAC2DB ON RAC2DB.SOURCE_ME_GUID = RAC2DBMC.SOURCE_ME_GUID \n" +
               "  JOIN MGMT_TARGETS DB ON DB.TARGET_TYPE = 'oracle_database' AND DB.TARGET_GUID = RAC2DB.DEST_ME_GUID \n" +
               "  WHERE RAC2DBMC.ASSOC_TYPE = 'deployed_on' AND RAC2DB.ASSOC_TYPE = 'cluster_contains';\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "   -- populate SCN metric target type metrics\n" +
               "  INSERT /*+ APPEND */ INTO mgmt_ocm_upl_metrics\n" +
               "    (target_name, target_type, snapshot_type, table_name, addl_target_info, last_harvest_ts)\n" +
               "     SELECT DISTINCT  \n" +
               "            T.TARGET_NAME, \n" +
               "            T.TARGET_TYPE,   \n" +
               "            H.SNAPSHOT_TYPE , \n" +
               "            H.TABLE_NAME, \n" +
               "            NULL AS ADDL_TARGET_INFO, \n" +
               "            add_months(sysdate , -12) LAST_HARVEST_TS\n" +
               "     FROM MGMT_TARGETS T, MGMT_OCM_UPL_MD_TBLS H\n" +
               "     WHERE T.TARGET_TYPE = H.TARGET_TYPE\n" +
               "        AND  H.SNAPSHOT_TYPE = 'oracle_db_adrinfo'\n" +
               "        AND T.TARGET_TYPE = 'oracle_database' \n" +
               "        AND H.TABLE_NAME='MGMT_ECM_SCN_INFO' ;\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "\n" +
               "  MERGE INTO mgmt_ocm_upl_props p\n" +
               "  USING dual \n" +
               "     ON ( name = '" + CHANGES_TS_PROP_NAME + "' )\n" +
               "   WHEN MATCHED THEN UPDATE SET p.ts_value = l_changes_ts\n" +
               "   WHEN NOT MATCHED THEN INSERT (name, ts_value)\n" +
               "        VALUES ('" + CHANGES_TS_PROP_NAME + "', l_changes_ts);\n" +
               "\n" +
               "  -- update periodic full table since all its metrics are marked\n" +
               "  UPDATE mgmt_ocm_upl_periodic_full\n" +
               "     SET last_update = sysdate;\n" +
               "\n" +
               "  -- increment resync_seq_num for older code\n" +
               "  UPDATE mgmt_ocm_upl_props\n" +
               "     SET num_value = num_value + 1\n" +
               "   WHERE name = '" + RESYNC_SEQ_NUM_PROP_NAME + "';\n" +
               "\n" +
               "  -- update last full resynch timestamp\n" +
               "  MERGE INTO mgmt_ocm_upl_props p\n" +
               "  USING (SELECT SYSTIMESTAMP AT TIME ZONE 'GMT' AS ts FROM dual) t\n" +
               "     ON ( name = '" + LAST_FULL_RESYNC_TS + "' )\n" +
               "   WHEN MATCHED THEN UPDATE SET p.ts_value = t.ts\n" +
               "   WHEN NOT MATCHED THEN INSERT (name, ts_value) values\n" +
               "        ('" + LAST_FULL_RESYNC_TS + "', t.ts);\n" +
               "\n" +
               "  COMMIT;\n" +
               "\n" +
               "EXCEPTION WHEN OTHERS THEN\n" +
               "\n" +
               "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -201,\n" +
               "    'Encountered a problem during [re]initialization of OCM upload: ' ||\n" +
               "      SQLCODE || ': ' || SQLERRM,\n" +
               "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR);\n" +
               "\n" +
               "  RAISE;\n" +
               "\n" +
               "END;\n";
      }
      else if (query_id.equals("HISTORY_POPULATE_CODE"))
      {
        // Scans (l_min_ts, l_max_ts], from changes_ts up to 10 minutes ago, marking or inserting
        // rows with is_changed = 1 and committing after each MERGE. If anything raises, the window
        // is split and restarted from l_min_ts. For 3 days, 3/4 = 0.75 picks 0.5-day chunks; a
        // later failure retries everything with 0.04-day chunks (about 58 minutes); another
        // failure raises. Windows of 0.04 day or less are never split. changes_ts becomes l_max_ts
        // only after the whole window succeeds, and errors are logged as -202.
        query = pre11_2GC ? 
            
            // pre-11.2
            "DECLARE\n" +
            "  l_min_ts DATE := NULL;\n" +
            "  l_max_ts DATE := NULL;\n" +
            "  l_prev_ts DATE := NULL;\n" +
            "  l_next_ts DATE := NULL;\n" +
            "  l_overall_interval NUMBER; -- overall number of days\n" +
            "  l_interval_div_by_4 NUMBER; -- above number divided by 4\n" +
            "  l_interval NUMBER := 1; -- number of days (used to split overall interval)\n" +
            "  l_split BOOLEAN := false; -- are we splitting into intervals?\n" +
            "  l_last_interval BOOLEAN := true; -- are we processing last interval?\n" +
            "BEGIN\n" +
            "  BEGIN\n" +
            "    SELECT ts_value INTO l_min_ts\n" +
            "      FROM mgmt_ocm_upl_props\n" +
            "     WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
            "  EXCEPTION WHEN NO_DATA_FOUND THEN\n" +
            "    raise_application_error(-20000, \n" +
            "      'Internal error: last update timestamp is unavailable to history-based code');\n" +
            "  END;\n" +
            "\n" +
            "  -- select current timestamp minus 10 minutes (assumption: ECM history computation\n" +
            "  -- should be done within 10 minutes of when it starts)\n" +
            "  l_max_ts := sysdate - 1 / (24 * 6);\n" +
            "\n" +
            "  l_prev_ts := l_min_ts;\n" +
            "  l_next_ts := l_max_ts;\n" +
            "  LOOP -- over intervals\n" +
            "    BEGIN\n" +
            "\n" +
            "      -- update mgmt_ocm_upl_metrics with changes in the l_prev_ts to l_next_ts interval\n" +
            "\n" +
            "      -- first, handle all new and old targets except for oracle homes \n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        SELECT DISTINCT s.new_left_target_name as target_name, s.target_type , \n" +
            "               s.snapshot_type, null as addl_target_info, h.table_name\n" +
            "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_ocm_upl_md_tbls h\n" +
            "         WHERE\n" +
            "           s.delta_type = 'HISTORY'\n" +
            "           AND e.row_guid = i.row_guid (+)\n" +
            "           AND s.delta_guid = e.delta_guid (+)\n" +
            "           AND s.delta_timestamp > l_prev_ts \n" +
            "           AND s.delta_timestamp <= l_next_ts \n" +
            "           AND s.target_type =  h.target_type\n" +
            "           AND s.snapshot_type = h.snapshot_type\n" +
            "           AND ( (e.delta_guid IS NULL AND s.old_right_snapshot_guid IS NULL)\n" +
            "               OR\n" +
            "               ( e.operation != 'SAME' AND i.collection_type = h.table_name) )\n" +
            "\n" +
            "         ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info is null \n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- handle oracle homes on new hosts\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        SELECT DISTINCT s.target_name, 'host' as target_type, 'host_configuration' as snapshot_type, \n" +
            "               i.container_location as addl_target_info, h.table_name\n" +
            "          FROM (SELECT s.new_left_target_name as target_name -- cardinality hint? to drive overall query by timestamp index?\n" +
            "                  FROM mgmt_delta_snap s\n" +
            "                 WHERE s.delta_type = 'HISTORY'\n" +
            "                   AND s.delta_timestamp > l_prev_ts \n" +
            "                   AND s.delta_timestamp <= l_next_ts \n" +
            "                   AND s.target_type =  'host'\n" +
            "                   AND s.snapshot_type = 'host_configuration'\n" +
            "                   AND s.old_right_snapshot_guid IS NULL\n" +
            "               ) new_hosts,\n" +
            "               mgmt_ecm_snapshot s, mgmt_inv_container i,\n" +
            "               (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
            "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
            "                   UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n" +
            "         WHERE s.target_name = new_hosts.target_name\n" +
            "           AND s.target_type = 'host'\n" +
            "           AND s.snapshot_type = 'host_configuration'\n" +
            "           AND s.is_current = 'Y'\n" +
            "           AND s.snapshot_guid = i.snapshot_guid   \n" +
            "           AND i.container_type != 'I'\n" +
            "\n" +
            "          ) t \n" +
            "         ON (   p.target_type = t.target_type \n" +
            "            AND p.target_name = t.target_name \n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info = t.addl_target_info\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- handle inserts/deletes/updates to oracle homes on existing hosts\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        SELECT DISTINCT s.new_left_target_name as target_name, \n" +
            "               'host' as target_type, 'host_configuration' as snapshot_type, \n" +
            "               iv.value as addl_target_info, i.collection_type as table_name\n" +
            "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
            "         WHERE s.delta_type = 'HISTORY' \n" +
            "           AND s.delta_timestamp > l_prev_ts \n" +
            "           AND s.delta_timestamp <= l_next_ts \n" +
            "           AND s.target_type = 'host'\n" +
            "           AND s.snapshot_type = 'host_configuration'\n" +
            "           AND s.delta_guid = e.delta_guid\n" +
            "           AND e.operation != 'SAME' \n" +
            "           AND e.row_guid = i.row_guid\n" +
            "           and i.collection_type in \n" +
            "               ('ECM$HIST_INV_COMPONENTS', \n" +
            "                'ECM$HIST_INV_PATCHSETS',\n" +
            "                'ECM$HIST_INV_PATCHES')\n" +
            "           and iv.delta_ids_guid = i.row_guid\n" +
            "           and iv.name = 'CONTAINER_LOCATION'\n" +
            "           and iv.value not like 'N/A%'\n" +
            "\n" +
            "      ) t\n" +
            "         ON (    p.target_type = t.target_type\n" +
            "             AND p.target_name = t.target_name\n" +
            "             AND p.snapshot_type = t.snapshot_type\n" +
            "             AND p.table_name = t.table_name\n" +
            "             AND p.addl_target_info = t.addl_target_info\n" +
            "             )\n" +
            "        WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "        WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "             VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- OVSP target depends on OVS target for snapshot and history changes as it does not have any snapshot in EMGC\n" +
            "      -- First get the new OVS target or for which snapshot has chaned, now from assocs table get the corresponding\n" +
            "      -- OVSP target and other data from upl_md_table\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "         SELECT DISTINCT vva.vsp_target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
            "                         null as addl_target_info, h.table_name as table_name\n" +
            "           FROM (SELECT s.new_left_target_name as target_name , s.target_type as target_type\n" +
            "                           FROM mgmt_delta_snap s\n" +
            "                          WHERE s.delta_type = 'HISTORY'\n" +
            "                            AND s.delta_timestamp > l_prev_ts \n" +
            "                            AND s.delta_timestamp <= l_next_ts \n" +
            "                            AND s.target_type =  'oracle_vm_server'\n" +
            "                            AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
            "                            AND s.old_right_snapshot_guid IS NULL\n" +
            "                 ) new_vs, \n" +
            "                   mgmt_ovm_vs_vsp_assoc vva, mgmt_ovm_vsp_summary vsp, mgmt_ocm_upl_md_tbls h\n" +
            "          WHERE vva.vs_target_name = new_vs.target_name\n" +
            "            AND vva.vs_target_type = new_vs.target_type\n" +
            "            AND vva.vsp_target_guid = vsp.target_guid\n" +
            "            AND vva.vs_target_guid = vsp.mas_target_guid\n" +
            "            AND h.target_type = 'oracle_vm_server_pool'\n" +
            "            AND h.snapshot_type = 'oracle_ovm_vsp_config'\n" +
            "\n" +
            "          ) t \n" +
            "         ON (   p.target_type = t.target_type \n" +
            "            AND p.target_name = t.target_name \n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info is null \n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- handle modifications to existing OVSPs\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "         SELECT DISTINCT vva.vsp_target_name as target_name , h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
            "                         null as addl_target_info, h.table_name as table_name\n" +
            "           FROM (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
            "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
            "                 WHERE s.delta_type = 'HISTORY' \n" +
            "                   AND s.delta_timestamp > l_prev_ts \n" +
            "                   AND s.delta_timestamp <= l_next_ts \n" +
            "                   AND s.target_type = 'oracle_vm_server'\n" +
            "                   AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
            "                   AND s.delta_guid = e.delta_guid\n" +
            "                   AND e.operation != 'SAME' \n" +
            "                   AND e.row_guid = i.row_guid\n" +
            "                   AND iv.delta_ids_guid = i.row_guid\n" +
            "                ) changed_vs,\n" +
            "                  mgmt_ovm_vs_vsp_assoc vva,  mgmt_ovm_vsp_summary vsp, mgmt_ocm_upl_md_tbls h\n" +
            "          WHERE vva.vs_target_name = changed_vs.target_name\n" +
            "            AND vva.vs_target_type = changed_vs.target_type\n" +
            "            AND vva.vsp_target_guid = vsp.target_guid\n" +
            "            AND vva.vs_target_guid = vsp.mas_target_guid\n" +
            "            AND h.target_type = 'oracle_vm_server_pool'\n" +
            "            AND h.snapshot_type = 'oracle_ovm_vsp_config'\n" +
            "\n" +
            "          ) t \n" +
            "         ON (   p.target_type = t.target_type \n" +
            "            AND p.target_name = t.target_name \n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info is null \n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- GVM target depends on OVS target for snapshot and history as it does not exists as a target in EMGC\n" +
            "      -- First get the new OVS target or for which snapshot has chaned, now from assocs table get the corresponding\n" +
            "      -- OVSP target guid , use the guid to find the GVMs from master table\n" +
            "      -- and other data from upl_md_table\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        SELECT  DISTINCT gvm.vm_domain_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
            "                (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) as addl_target_info, h.table_name as table_name\n" +
            "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
            "                          FROM mgmt_delta_snap s\n" +
            "                         WHERE s.delta_type = 'HISTORY'\n" +
            "                           AND s.delta_timestamp > l_prev_ts \n" +
            "                           AND s.delta_timestamp <= l_next_ts \n" +
            "                           AND s.target_type =  'oracle_vm_server'\n" +
            "                           AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
            "                           AND s.old_right_snapshot_guid IS NULL\n" +
            "                ) new_vs,\n" +
            "                  mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h,mgmt_ovm_vs_vsp_assoc vva\n" +
            "         WHERE  vva.vs_target_name = new_vs.target_name\n" +
            "           AND  vva.vs_target_type = new_vs.target_type\n" +
            "           AND  vva.vsp_target_guid =gvm.server_pool_guid\n" +
            "           AND  h.target_type = 'oracle_vm_guest'\n" +
            "           AND  h.snapshot_type = 'oracle_ovm_vm_config'\n" +
            "           AND  gvm.vm_ovm_id is not null\n" +
            "\n" +
            "          ) t \n" +
            "         ON (   p.target_type = t.target_type \n" +
            "            AND p.target_name = t.target_name \n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info = t.addl_target_info\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- handle modifications to existing GVMs\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        SELECT  DISTINCT gvm.vm_domain_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type, \n" +
            "                (gvm.vm_ovm_id  || '_APPEND_' || gvm.vm_uuid) as addl_target_info, h.table_name as table_name\n" +
            "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
            "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
            "                 WHERE s.delta_type = 'HISTORY' \n" +
            "                   AND s.delta_timestamp > l_prev_ts \n" +
            "                   AND s.delta_timestamp <= l_next_ts \n" +
            "                   AND s.target_type = 'oracle_vm_server'\n" +
            "                   AND s.snapshot_type = 'oracle_ovm_vs_config'\n" +
            "                   AND s.delta_guid = e.delta_guid\n" +
            "                   AND e.operation != 'SAME' \n" +
            "                   AND e.row_guid = i.row_guid\n" +
            "                   AND iv.delta_ids_guid = i.row_guid\n" +
            "                ) changed_vs,\n" +
            "                  mgmt_virt_vm_master gvm, mgmt_ocm_upl_md_tbls h,mgmt_ovm_vs_vsp_assoc vva\n" +
            "         WHERE  vva.vs_target_name = changed_vs.target_name\n" +
            "           AND  vva.vs_target_type = changed_vs.target_type\n" +
            "           AND  vva.vsp_target_guid =gvm.server_pool_guid\n" +
            "           AND  h.target_type = 'oracle_vm_guest'\n" +
            "           AND  h.snapshot_type = 'oracle_ovm_vm_config'\n" +
            "           AND  gvm.vm_ovm_id is not null\n" +
            "\n" +
            "          ) t \n" +
            "         ON (   p.target_type = t.target_type \n" +
            "            AND p.target_name = t.target_name \n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info = t.addl_target_info\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- oracle_vm_server_host target type depend on oracle_vm_server target types , handle new and existing  oracle_vm_server_host targets\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (  \n" +
            "\n" +
            "       SELECT DISTINCT s.new_left_target_name as target_name, h.target_type,\n" +
            "               s.snapshot_type, null as addl_target_info, h.table_name\n" +
            "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_ocm_upl_md_tbls h\n" +
            "         WHERE\n" +
            "           s.delta_type = 'HISTORY'\n" +
            "           AND e.row_guid = i.row_guid (+)\n" +
            "           AND s.delta_guid = e.delta_guid (+)\n" +
            "           AND s.delta_timestamp > l_prev_ts\n" +
            "           AND s.delta_timestamp <= l_next_ts\n" +
            "           AND s.target_type =  'oracle_vm_server'\n" +
            "           AND h.target_type = 'oracle_vm_server_host'\n" +
            "           AND s.snapshot_type = h.snapshot_type\n" +
            "           AND ( (e.delta_guid IS NULL AND s.old_right_snapshot_guid IS NULL)\n" +
            "               OR\n" +
            "               ( e.operation != 'SAME' AND i.collection_type = h.table_name) )\n" +
            "\n" +
            "         ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info is null\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- Fix for bug#9980503\n" +
            "      -- MGMT_ECM_ASSOCIATIONS is a periodically collected metric for weblogic_j2eeserver target.\n" +
            "      -- Adding the following query to minimize the time lag in collecting the MGMT_ECM_ASSOCIATIONS metric which would otherwise be collected periodically i.e 30 days\n" +
            "      -- Following query would enable the MGMT_ECM_ASSOCIATIONS metric collection when there is any change in the existing server cofiguration\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        SELECT DISTINCT s.new_left_target_name as target_name, 'weblogic_j2eeserver' as target_type ,\n" +
            "               'weblogic_j2eeserver_config' as snapshot_type, null as addl_target_info, 'MGMT_ECM_ASSOCIATIONS' as table_name\n" +
            "          FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i\n" +
            "         WHERE s.delta_type = 'HISTORY'\n" +
            "           AND e.row_guid = i.row_guid\n" +
            "           AND e.operation != 'SAME'\n" +
            "           AND s.delta_guid = e.delta_guid\n" +
            "           AND s.delta_timestamp > l_prev_ts\n" +
            "           AND s.delta_timestamp <= l_next_ts\n" +
            "           AND s.target_type = 'weblogic_j2eeserver'\n" +
            "           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
            "\n" +
            "         ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info is null\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- weblogic_domain/weblogic_cluster/j2ee_application targets depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
            "      -- First get the new weblogic server target or for which snapshot has chaned, now from targets table get the corresponding\n" +
            "      -- weblogic server target guid , use the guid to find the domain/cluster/j2ee_application target from assocs table\n" +
            "      -- and other data from upl_md_table\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n" +
            "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
            "          FROM  (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
            "                          FROM mgmt_delta_snap s\n" +
            "                         WHERE s.delta_type = 'HISTORY'\n" +
            "                           AND s.delta_timestamp > l_prev_ts\n" +
            "                           AND s.delta_timestamp <= l_next_ts\n" +
            "                           AND s.target_type =  'weblogic_j2eeserver'\n" +
            "                           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
            "                           AND s.old_right_snapshot_guid IS NULL\n" +
            "                ) new_wlserver,\n" +
            "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs, \n" +
            "\t\t  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs\n" +
            "        WHERE  server.target_name = new_wlserver.target_name\n" +
            "           AND  server.target_type = new_wlserver.target_type\n" +
            "           AND  tgtAssocs.assoc_target_guid = server.target_guid \n" +
            "\t   AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
            "\t   AND  assocTgt.target_type in ('weblogic_domain', 'weblogic_cluster', 'j2ee_application')\n" +
            "\t   AND  h.target_type = assocTgt.target_type\n" +
            "\t   AND  h.snapshot_type in ('weblogic_domain_config', 'weblogic_cluster_config', 'j2ee_application_config')\n" +
            "\t   AND  domainAssocs.source_target_guid = server.target_guid\n" +
            "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n" +
            "           AND  prop.target_guid = domain.target_guid\n" +
            "           AND  prop.property_name = 'WebLogicHome'                \n" +
            "           AND  prop.property_value is not null\n" +
            "\n" +
            "          ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info = t.addl_target_info\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- oracle_ias_farm target has an association with weblogic domain target\n" +
            "      -- weblogic domain target depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
            "      -- First get the new weblogic server target or for which snapshot has chaned, then get the corresponding domain target from the assocs table.\n" +
            "      -- finally use the domain target guid to find the oracle ias farm target from assocs table\n" +
            "      -- and other data from upl_md_table\n" +
            "      -- For oracle_ias_farm target we are only collecting association with the wl adminserver target.\n" +
            "      -- The association with the wl adminserver target will not change if there are any config changes for the wlserver target.\n" +
            "      -- So we are not collecting data for oracle_ias_farm target when there are changes to the wlserver.\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "\tWITH tbls AS\n" +
            "\t(SELECT /*+ materialize */ table_name\n" +
            "\t FROM mgmt_ocm_upl_md_tbls\n" +
            "\t WHERE target_Type = 'oracle_ias_farm'\n" +
            "\t   AND snapshot_type = 'oracle_ias_farm_config')\n" +
            "\n" +
            "        SELECT  DISTINCT farm.target_name as target_name, 'oracle_ias_farm' as target_type, 'oracle_ias_farm_config' as snapshot_type,\n" +
            "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
            "          FROM  (SELECT s.new_left_target_name as target_name, 'weblogic_j2eeserver' as target_type\n" +
            "                          FROM mgmt_delta_snap s\n" +
            "                         WHERE s.delta_type = 'HISTORY'\n" +
            "                           AND s.delta_timestamp > l_prev_ts \n" +
            "                           AND s.delta_timestamp <= l_next_ts\n" +
            "                           AND s.target_type =  'weblogic_j2eeserver'\n" +
            "                           AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
            "                           AND s.old_right_snapshot_guid IS NULL\n" +
            "                ) new_wlserver,\n" +
            "                  mgmt_targets domain, mgmt_targets server, tbls h, mgmt_target_assocs tgtAssocs, mgmt_target_properties prop,\n" +
            "\t\t  mgmt_targets farm, mgmt_target_assocs farmAssoc\n" +
            "         WHERE  server.target_name = new_wlserver.target_name\n" +
            "           AND  server.target_type = new_wlserver.target_type\n" +
            "           AND  tgtAssocs.source_target_guid = server.target_guid\n" +
            "           AND  domain.target_guid = tgtAssocs.assoc_target_guid\n" +
            "\t   AND  domain.target_type = 'weblogic_domain'\n" +
            "\t   AND  farmAssoc.assoc_target_guid = domain.target_guid\n" +
            "\t   AND  farm.target_guid = farmAssoc.source_target_guid\n" +
            "\t   AND  farm.target_type = 'oracle_ias_farm'\t\n" +
            "           AND  prop.target_guid = domain.target_guid\n" +
            "           AND  prop.property_name = 'WebLogicHome'\n" +
            "           AND  prop.property_value is not null\n" +
            "\n" +
            "          ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info = t.addl_target_info\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- weblogic_cluster and j2ee_application targets for existing weblogic_server targets that have had config changes.     \n" +
            "      -- An existing wlserver could be added as part of a cluster or a new j2ee_application can be deployed to a existing wlserver.\n" +
            "      -- So we are collecting the data for cluster and j2ee_app targets where there are changes to wlserver. \n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "         SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n" +
            "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
            "           FROM (SELECT s.new_left_target_name as target_name, s.target_type as target_type\n" +
            "                  FROM mgmt_delta_snap s, mgmt_delta_entry e, mgmt_delta_ids i, mgmt_delta_id_values iv\n" +
            "                 WHERE s.delta_type = 'HISTORY'\n" +
            "                   AND s.delta_timestamp > l_prev_ts\n" +
            "                   AND s.delta_timestamp <= l_next_ts\n" +
            "                   AND s.target_type = 'weblogic_j2eeserver'\n" +
            "                   AND s.snapshot_type = 'weblogic_j2eeserver_config'\n" +
            "                   AND s.delta_guid = e.delta_guid\n" +
            "                   AND e.operation != 'SAME'\n" +
            "                   AND e.row_guid = i.row_guid\n" +
            "                   AND iv.delta_ids_guid = i.row_guid\n" +
            "                ) changed_wlserver,\n" +
            "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs, \n" +
            "                  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs, mgmt_target_assoc_defs assocDefs\n" +
            "         WHERE  server.target_name = changed_wlserver.target_name\n" +
            "           AND  server.target_type = changed_wlserver.target_type\n" +
            "           AND  tgtAssocs.assoc_target_guid = server.target_guid \n" +
            "           AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
            "           AND  assocTgt.target_type in ('weblogic_cluster', 'j2ee_application')\n" +
            "           AND  assocDefs.assoc_def_name = (CASE WHEN assocTgt.target_type = 'weblogic_cluster' THEN 'contains' ELSE 'managedServer' END)\n" +
            "           AND  assocDefs.assoc_guid = tgtAssocs.assoc_guid\n" +
            "           AND  h.target_type = assocTgt.target_type\n" +
            "           AND  h.snapshot_type in ('weblogic_cluster_config', 'j2ee_application_config')\n" +
            "           AND  domainAssocs.source_target_guid = server.target_guid\n" +
            "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n" +
            "           AND  prop.target_guid = domain.target_guid\n" +
            "           AND  prop.property_name = 'WebLogicHome'\n" +
            "           AND  prop.property_value is not null\n" +
            "\n" +
            "          ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info = t.addl_target_info\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      IF (NOT l_split) OR l_last_interval THEN\n" +
            "        EXIT;\n" +
            "      ELSE -- split is on and this was not the last interval\n" +
            "        l_prev_ts := l_next_ts;\n" +
            "        l_next_ts := l_next_ts + l_interval;\n" +
            "        IF l_next_ts >= l_max_ts THEN\n" +
            "          l_next_ts := l_max_ts;\n" +
            "          l_last_interval := true;\n" +
            "        END IF;\n" +
            "      END IF;\n" +
            "\n" +
            "    EXCEPTION WHEN OTHERS THEN\n" +
            "      -- did we already try to split?\n" +
            "      IF l_split THEN \n" +
            "        IF l_interval > 0.04 THEN\n" +
            "          -- last try: attempt minimal interval\n" +
            "          l_interval := 0.04;\n" +
            "        ELSE -- already tried minimal interval\n" +
            "          RAISE;\n" +
            "        END IF;\n" +
            "      ELSE -- had not tried to split yet\n" +
            "        -- split interval: try to split into at least 4 parts\n" +
            "        -- but no more than one day and no less than about an hour each.\n" +
            "        l_overall_interval := l_max_ts - l_min_ts;\n" +
            "        l_interval_div_by_4 := l_overall_interval / 4;\n" +
            "        IF l_interval_div_by_4 >= 1 THEN -- 1 day\n" +
            "          l_interval := 1;\n" +
            "        ELSIF l_interval_div_by_4 >= 0.5 THEN -- 12 hours\n" +
            "          l_interval := 0.5;\n" +
            "        ELSIF l_interval_div_by_4 >= 0.25 THEN -- 6 hours\n" +
            "          l_interval := 0.25;\n" +
            "        ELSIF l_interval_div_by_4 >= 0.125 THEN -- 3 hours\n" +
            "          l_interval := 1/8;\n" +
            "        ELSIF l_overall_interval > 0.04 THEN -- just less than an hour \n" +
            "          l_interval := 0.04;\n" +
            "        ELSE\n" +
            "          RAISE; -- overall interval is already too short\n" +
            "        END IF;\n" +
            "      END IF;\n" +
            "\n" +
            "      l_split := true;\n" +
            "      l_last_interval := false;\n" +
            "      l_prev_ts := l_min_ts;\n" +
            "      l_next_ts := l_prev_ts + l_interval;\n" +
            "    END;\n" +
            "  END LOOP;\n" +
            "\n" +
            "  UPDATE mgmt_ocm_upl_props\n" +
            "     SET ts_value = l_max_ts\n" +
            "   WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
            "\n" +
            "  COMMIT;\n" +
            "EXCEPTION WHEN OTHERS THEN\n" +
            "\n" +
            "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n" +
            "    'Encountered a problem during history-based updates: ' ||\n" +
            "      SQLCODE || ': ' || SQLERRM,\n" +
            "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n" +
            "  RAISE;\n" +
            "\n" +
            "END;\n" :
            
            // 11.2 and later
            "DECLARE\n" +
            "  l_min_ts DATE := NULL;\n" +
            "  l_max_ts DATE := NULL;\n" +
            "  l_prev_ts DATE := NULL;\n" +
            "  l_next_ts DATE := NULL;\n" +
            "  l_overall_interval NUMBER; -- overall number of days\n" +
            "  l_interval_div_by_4 NUMBER; -- above number divided by 4\n" +
            "  l_interval NUMBER := 1; -- number of days (used to split overall interval)\n" +
            "  l_split BOOLEAN := false; -- are we splitting into intervals?\n" +
            "  l_last_interval BOOLEAN := true; -- are we processing last interval?\n" +
            "BEGIN\n" +
            "  BEGIN\n" +
            "    SELECT ts_value INTO l_min_ts\n" +
            "      FROM mgmt_ocm_upl_props\n" +
            "     WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
            "  EXCEPTION WHEN NO_DATA_FOUND THEN\n" +
            "    raise_application_error(-20000, \n" +
            "      'Internal error: last update timestamp is unavailable to history-based code');\n" +
            "  END;\n" +
            "\n" +
            "  -- select current timestamp minus 10 minutes (assumption: ECM history computation\n" +
            "  -- should be done within 10 minutes of when it starts)\n" +
            "  l_max_ts := sysdate - 1 / (24 * 6);\n" +
            "\n" +
            "  l_prev_ts := l_min_ts;\n" +
            "  l_next_ts := l_max_ts;\n" +
            "  LOOP -- over intervals\n" +
            "    BEGIN\n" +
            "\n" +
            "      -- update mgmt_ocm_upl_metrics with changes in the l_prev_ts to l_next_ts interval\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "        SELECT DISTINCT s.target_name as target_name, s.target_type ,\n" +
            "                        s.snapshot_type, null as addl_target_info, h.table_name\n" +
            "        from EM_ECM_ALL_CONFIG_METRICS a,\n" +
            "             mgmt_ecm_gen_snapshot s,\n" +
            "             mgmt_ocm_upl_md_tbls  h\n" +
            "        where\n" +
            "             --addl_target_info should never be null for these wls target types\n" +
            "             --so not considering for this query\n" +
            "             h.TARGET_TYPE not in ('weblogic_domain', 'weblogic_cluster',\n" +
            "                               'oracle_ias_farm', 'j2ee_application') and\n" +
            "             h.TARGET_TYPE = s.TARGET_TYPE and\n" +
            "             h.snapshot_type = s.snapshot_type and\n" +
            "             a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n" +
            "             s.is_current in ('Y', 'P') and\n" +
            "             h.table_name = a.table_name and\n" +
            "             a.collection_timestamp > l_prev_ts and\n" +
            "             a.collection_timestamp <= l_next_ts\n" +
            "        ) t\n" +
            "          ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info is null\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- Fix for bug#9980503\n" +
            "      -- MGMT_ECM_ASSOCIATIONS is a periodically collected metric for weblogic_j2eeserver target.\n" +
            "      -- Adding the following query to minimize the time lag in collecting the MGMT_ECM_ASSOCIATIONS metric which would otherwise be collected periodically i.e 30 days\n" +
            "      -- Following query would enable the MGMT_ECM_ASSOCIATIONS metric collection when there is any change in the existing server cofiguration\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "         SELECT DISTINCT s.target_name  as target_name, 'weblogic_j2eeserver' as target_type,\n" +
            "                'weblogic_j2eeserver_config' as snapshot_type,  null as addl_target_info,\n" +
            "                'MGMT_ECM_ASSOCIATIONS' as table_name\n" +
            "          from mgmt_ecm_gen_snapshot s\n" +
            "           where s.target_type = 'weblogic_j2eeserver' and\n" +
            "                 s.snapshot_type = 'weblogic_j2eeserver_config' and\n" +
            "                  s.is_current in ('Y', 'P') and\n" +
            "                   exists (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n" +
            "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n" +
            "                                     a.collection_timestamp > l_prev_ts and\n" +
            "                                     a.collection_timestamp <= l_next_ts\n" +
            "                           )\n" +
            "\n" +
            "         ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info is null \n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- weblogic_domain/weblogic_cluster/j2ee_application targets depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
            "      -- First get the new weblogic server target or for which snapshot has chaned, now from targets table get the corresponding\n" +
            "      -- weblogic server target guid , use the guid to find the domain/cluster/j2ee_application target from assocs table\n" +
            "      -- and other data from upl_md_table\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        SELECT  DISTINCT assocTgt.target_name as target_name, h.target_type as target_type, h.snapshot_type as snapshot_type,\n" +
            "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
            "          FROM  (\n" +
            "                    SELECT s.target_name  as target_name, s.target_type as target_type\n" +
            "                      from mgmt_ecm_gen_snapshot s\n" +
            "                     where s.target_type = 'weblogic_j2eeserver' and\n" +
            "                           s.snapshot_type = 'weblogic_j2eeserver_config' and\n" +
            "                           s.is_current in ('Y', 'P') and\n" +
            "                           exists\n" +
            "                              (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n" +
            "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n" +
            "                                     a.collection_timestamp > l_prev_ts and\n" +
            "                                     a.collection_timestamp <= l_next_ts\n" +
            "                               )\n" +
            "\n" +
            "                ) new_wlserver,\n" +
            "                  mgmt_targets assocTgt, mgmt_targets server, mgmt_ocm_upl_md_tbls h, mgmt_target_assocs tgtAssocs,\n" +
            "                  mgmt_target_properties prop, mgmt_targets domain, mgmt_target_assocs domainAssocs\n" +
            "        WHERE  server.target_name = new_wlserver.target_name\n" +
            "           AND  server.target_type = new_wlserver.target_type\n" +
            "           AND  tgtAssocs.assoc_target_guid = server.target_guid\n" +
            "           AND  assocTgt.target_guid = tgtAssocs.source_target_guid\n" +
            "           AND  assocTgt.target_type in ('weblogic_domain', 'weblogic_cluster', 'j2ee_application')\n" +
            "           AND  h.target_type = assocTgt.target_type\n" +
            "           AND  h.snapshot_type in ('weblogic_domain_config', 'weblogic_cluster_config', 'j2ee_application_config')\n" +
            "           AND  domainAssocs.source_target_guid = server.target_guid\n" +
            "           AND  domain.target_guid = domainAssocs.assoc_target_guid\n" +
            "           AND  prop.target_guid = domain.target_guid\n" +
            "           AND  prop.property_name = 'WebLogicHome'\n" +
            "           AND  prop.property_value is not null\n" +
            "\n" +
            "          ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info = t.addl_target_info\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      -- oracle_ias_farm target has an association with weblogic domain target\n" +
            "      -- weblogic domain target depends on weblogic server target for snapshot and history as there is no snapshot for domain target in EMGC\n" +
            "      -- First get the new weblogic server target or for which snapshot has chaned, then get the corresponding domain target from the assocs table.\n" +
            "      -- finally use the domain target guid to find the oracle ias farm target from assocs table\n" +
            "      -- and other data from upl_md_table\n" +
            "      -- For oracle_ias_farm target we are only collecting association with the wl adminserver target.\n" +
            "      -- The association with the wl adminserver target will not change if there are any config changes for the wlserver target.\n" +
            "      -- So we are not collecting data for oracle_ias_farm target when there are changes to the wlserver.\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "\n" +
            "        WITH tbls AS\n" +
            "        (SELECT /*+ materialize */ table_name\n" +
            "         FROM mgmt_ocm_upl_md_tbls\n" +
            "         WHERE target_Type = 'oracle_ias_farm'\n" +
            "           AND snapshot_type = 'oracle_ias_farm_config')\n" +
            "\n" +
            "        SELECT  DISTINCT farm.target_name as target_name, 'oracle_ias_farm' as target_type, 'oracle_ias_farm_config' as snapshot_type,\n" +
            "                prop.property_value as addl_target_info, h.table_name as table_name\n" +
            "          FROM  ( SELECT s.target_name  as target_name, s.target_type as target_type\n" +
            "                      from mgmt_ecm_gen_snapshot s\n" +
            "                     where s.target_type = 'weblogic_j2eeserver' and\n" +
            "                           s.snapshot_type = 'weblogic_j2eeserver_config' and\n" +
            "                           s.is_current in ('Y', 'P') and\n" +
            "                           exists\n" +
            "                              (select 'x' from EM_ECM_ALL_CONFIG_METRICS a\n" +
            "                               where a.ecm_snapshot_id = s.SNAPSHOT_GUID and\n" +
            "                                     a.collection_timestamp > l_prev_ts and\n" +
            "                                     a.collection_timestamp <= l_next_ts\n" +
            "                               )\n" +
            "\n" +
            "                ) new_wlserver,\n" +
            "                  mgmt_targets domain, mgmt_targets server, tbls h, mgmt_target_assocs tgtAssocs, mgmt_target_properties prop,\n" +
            "                  mgmt_targets farm, mgmt_target_assocs farmAssoc\n" +
            "         WHERE  server.target_name = new_wlserver.target_name\n" +
            "           AND  server.target_type = new_wlserver.target_type\n" +
            "           AND  tgtAssocs.source_target_guid = server.target_guid\n" +
            "           AND  domain.target_guid = tgtAssocs.assoc_target_guid\n" +
            "           AND  domain.target_type = 'weblogic_domain'\n" +
            "           AND  farmAssoc.assoc_target_guid = domain.target_guid\n" +
            "           AND  farm.target_guid = farmAssoc.source_target_guid\n" +
            "           AND  farm.target_type = 'oracle_ias_farm'\n" +
            "           AND  prop.target_guid = domain.target_guid\n" +
            "           AND  prop.property_name = 'WebLogicHome'\n" +
            "           AND  prop.property_value is not null\n" +
            "\n" +
            "          ) t\n" +
            "         ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info = t.addl_target_info\n" +
            "            )\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = 1\n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "      --insert for Periodic metric for the target, first time when target is added\n" +
            "      insert into mgmt_ocm_upl_metrics \n" +
            "       (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "      SELECT DISTINCT s.target_name as target_name, s.target_type ,s.snapshot_type, h.table_name,  null as addl_target_info\n" +
            "         from mgmt_ecm_gen_snapshot s,\n" +
            "               mgmt_ocm_upl_md_tbls  h\n" +
            "         where h.kind = 2 and\n" +
            "               --addl_target_info should never be null for thee wls target types\n" +
            "               --so not considering for this query\n" +
            "               h.target_type not in ('weblogic_domain', 'weblogic_cluster',\n" +
            "                               'oracle_ias_farm', 'j2ee_application') and \n" +
            "               s.target_type = h.target_type and\n" +
            "               s.snapshot_type = h.snapshot_type and \n" +
            "               s.is_current in('Y','P') and\n" +
            "               s.START_TIMESTAMP > l_prev_ts and\n" +
            "               s.START_TIMESTAMP <= l_next_ts and\n" +
            "           not exists (\n" +
            "             select 'x' from mgmt_ocm_upl_metrics m\n" +
            "              where m.target_name = s.target_name and\n" +
            "                    m.target_type = s.target_type and\n" +
            "                    m.snapshot_type = s.snapshot_type and\n" +
            "                    m.table_name = h.table_name\n" +
            "           );\n" +
            "       COMMIT;\n" +
            "\n" +
            "\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (\n" +
            "        SELECT DISTINCT tg.target_name as target_name, tg.target_type ,\n" +
            "                        'OCheck' as snapshot_type, null as addl_target_info, \n" +
            "                        'MGMT_DIAGNOSTIC_CHECK_ROWS' as table_name\n" +
            "        FROM MGMT_DIAGNOSTIC_CHECK_ROWS d,\n" +
            "             mgmt_targets tg\n" +
            "        WHERE tg.target_guid = d.target_guid \n" +
            "          AND (l_prev_ts is null \n" +
            "               OR d.collection_timestamp > l_prev_ts)\n" +
            "          AND d.collection_timestamp <= l_next_ts\n" +
            "        ) t\n" +
            "          ON (   p.target_type = t.target_type\n" +
            "            AND p.target_name = t.target_name\n" +
            "            AND p.snapshot_type = t.snapshot_type\n" +
            "            AND p.table_name = t.table_name\n" +
            "            AND p.addl_target_info is null\n" +
            "            )\n" +
            "       WHEN MATCHED THEN \n" +
            "          UPDATE SET p.last_harvest_ts = l_prev_ts, p.is_changed = 1 \n" +
            "                 WHERE p.is_changed=0\n" +
            "       WHEN NOT MATCHED THEN \n" +
            "            INSERT (target_name, target_type, snapshot_type, table_name, \n" +
            "                    addl_target_info)\n" +
            "            VALUES (t.target_name, t.target_type, t.snapshot_type, \n" +
            "                    t.table_name, t.addl_target_info);\n" +
            "\n" +
            "      COMMIT;\n" +
            "\n" +
            "\n" +
            "        MERGE INTO MGMT_OCM_UPL_METRICS P \n" +
            "        USING \n" +
            "        (   \n" +
            "            SELECT DISTINCT \n" +
            "               T.TARGET_NAME, \n" +
            "               T.TARGET_TYPE, \n" +
            "               'oracle_db_adrinfo' AS SNAPSHOT_TYPE, \n" +
            "               'MGMT_ECM_ADR_INFO' AS TABLE_NAME, \n" +
            "                NULL AS ADDL_TARGET_INFO \n" +
            "                FROM EM_ISSUES_INTERNAL PARTITION(OPEN) I \n" +
            "                JOIN EM_PROBLEM_ISSUE PARTITION(OPEN) P ON P.PROBLEM_ID = I.RELATED_PROBLEM_ID \n" +
            "                            AND P.OPEN_STATUS = I.OPEN_STATUS \n" +
            "                            AND P.CLOSED_DATE = I.CLOSED_DATE \n" +
            "                JOIN EM_EVENTS_INCIDENT PARTITION(OPEN) EI ON EI.INCIDENT_ID = I.ISSUE_ID \n" +
            "                JOIN MGMT_TARGETS T ON T.TARGET_GUID = EI.TARGET_GUID \n" +
            "                WHERE I.ISSUE_TYPE = 1 \n" +
            "                    AND I.IS_ADR_AWARE = 1 \n" +
            "                    AND T.TARGET_TYPE = 'oracle_database' \n" +
            "                    AND I.CREATION_DATE >  MGMT_GLOBAL.TO_UTC_DST(l_prev_ts, sessiontimezone) \n" +
            "                    AND I.CREATION_DATE <= MGMT_GLOBAL.TO_UTC_DST(l_next_ts, sessiontimezone) \n" +
            "        ) T \n" +
            "        ON \n" +
            "        ( \n" +
            "            P.TARGET_TYPE = T.TARGET_TYPE \n" +
            "            AND p.target_name = t.target_name \n" +
            "            AND P.SNAPSHOT_TYPE = T.SNAPSHOT_TYPE \n" +
            "            AND P.TABLE_NAME = T.TABLE_NAME \n" +
            "            AND P.ADDL_TARGET_INFO IS NULL \n" +
            "        )\n" +
            "        WHEN MATCHED THEN        \n" +
            "            UPDATE SET P.LAST_HARVEST_TS = L_PREV_TS, P.IS_CHANGED = 1 WHERE P.IS_CHANGED=0\n" +
            "        WHEN NOT MATCHED THEN         \n" +
            "            INSERT (TARGET_NAME, TARGET_TYPE, SNAPSHOT_TYPE, TABLE_NAME, ADDL_TARGET_INFO, LAST_HARVEST_TS, IS_CHANGED ) \n" +
            "            VALUES (T.TARGET_NAME, T.TARGET_TYPE, T.SNAPSHOT_TYPE, t.table_name, t.addl_target_info, L_PREV_TS, 1); \n" +
            "\n" +
            "        COMMIT;\n" +
            "\n" +
            "        -- SCN Info: Add entry in MGMT_OCM_UPL_METRICS for new target  \n" +
            "        MERGE INTO MGMT_OCM_UPL_METRICS P \n" +
            "        USING \n" +
            "        (   \n" +
            "              SELECT DISTINCT \n" +
            "                  T.TARGET_NAME, \n" +
            "                  T.TARGET_TYPE, \n" +
            "                  H.SNAPSHOT_TYPE , \n" +
            "                  H.TABLE_NAME, \n" +
            "                  NULL AS ADDL_TARGET_INFO \n" +
            "              FROM MGMT_TARGETS T, MGMT_OCM_UPL_MD_TBLS H\n" +
            "                  WHERE T.TARGET_TYPE = H.TARGET_TYPE\n" +
            "                  AND  H.SNAPSHOT_TYPE = 'oracle_db_adrinfo'\n" +
            "                  AND T.TARGET_TYPE = 'oracle_database' \n" +
            "                  AND H.TABLE_NAME='MGMT_ECM_SCN_INFO'\n" +
            "        ) T \n" +
            "        ON \n" +
            "        ( \n" +
            "            P.TARGET_TYPE = T.TARGET_TYPE \n" +
            "            AND P.TARGET_NAME = T.TARGET_NAME \n" +
            "            AND P.SNAPSHOT_TYPE = T.SNAPSHOT_TYPE \n" +
            "            AND P.TABLE_NAME = T.TABLE_NAME \n" +
            "            AND P.ADDL_TARGET_INFO IS NULL \n" +
            "        )\n" +
            "        WHEN NOT MATCHED THEN         \n" +
            "            INSERT (TARGET_NAME, TARGET_TYPE, SNAPSHOT_TYPE, TABLE_NAME, ADDL_TARGET_INFO, LAST_HARVEST_TS ) \n" +
            "            VALUES (T.TARGET_NAME, T.TARGET_TYPE, T.SNAPSHOT_TYPE, t.table_name, t.addl_target_info, add_months(sysdate , -12) ); \n" +
            "\n" +
            "        COMMIT;        \n" +
            "\n" +
            "      IF (NOT l_split) OR l_last_interval THEN\n" +
            "        EXIT;\n" +
            "      ELSE -- split is on and this was not the last interval\n" +
            "        l_prev_ts := l_next_ts;\n" +
            "        l_next_ts := l_next_ts + l_interval;\n" +
            "        IF l_next_ts >= l_max_ts THEN\n" +
            "          l_next_ts := l_max_ts;\n" +
            "          l_last_interval := true;\n" +
            "        END IF;\n" +
            "      END IF;\n" +
            "\n" +
            "    EXCEPTION WHEN OTHERS THEN\n" +
            "      -- did we already try to split?\n" +
            "      IF l_split THEN \n" +
            "        IF l_interval > 0.04 THEN\n" +
            "          -- last try: attempt minimal interval\n" +
            "          l_interval := 0.04;\n" +
            "        ELSE -- already tried minimal interval\n" +
            "          RAISE;\n" +
            "        END IF;\n" +
            "      ELSE -- had not tried to split yet\n" +
            "        -- split interval: try to split into at least 4 parts\n" +
            "        -- but no more than one day and no less than about an hour each.\n" +
            "        l_overall_interval := l_max_ts - l_min_ts;\n" +
            "        l_interval_div_by_4 := l_overall_interval / 4;\n" +
            "        IF l_interval_div_by_4 >= 1 THEN -- 1 day\n" +
            "          l_interval := 1;\n" +
            "        ELSIF l_interval_div_by_4 >= 0.5 THEN -- 12 hours\n" +
            "          l_interval := 0.5;\n" +
            "        ELSIF l_interval_div_by_4 >= 0.25 THEN -- 6 hours\n" +
            "          l_interval := 0.25;\n" +
            "        ELSIF l_interval_div_by_4 >= 0.125 THEN -- 3 hours\n" +
            "          l_interval := 1/8;\n" +
            "        ELSIF l_overall_interval > 0.04 THEN -- just less than an hour \n" +
            "          l_interval := 0.04;\n" +
            "        ELSE\n" +
            "          RAISE; -- overall interval is already too short\n" +
            "        END IF;\n" +
            "      END IF;\n" +
            "\n" +
            "      l_split := true;\n" +
            "      l_last_interval := false;\n" +
            "      l_prev_ts := l_min_ts;\n" +
            "      l_next_ts := l_prev_ts + l_interval;\n" +
            "    END;\n" +
            "  END LOOP;\n" +
            "\n" +
            "  UPDATE mgmt_ocm_upl_props\n" +
            "     SET ts_value = l_max_ts\n" +
            "   WHERE name = '" + CHANGES_TS_PROP_NAME + "';\n" +
            "\n" +
            "  COMMIT;\n" +
            "EXCEPTION WHEN OTHERS THEN\n" +
            "\n" +
            "  MGMT_LOG.LOG_ERROR('GCHARVESTER', -202, \n" +
            "    'Encountered a problem during history-based updates: ' ||\n" +
            "      SQLCODE || ': ' || SQLERRM,\n" +
            "    v_log_level_in =>  MGMT_GLOBAL.G_ERROR); \n" +
            "  RAISE;\n" +
            "\n" +
            "END;\n";
      }
      else if (query_id.equals("FIXUP_METRICS_SQL"))
      {
        // Walks staged targets in idx windows of 512: [1, 513), [513, 1025) and so on up to
        // max(idx); a null max from an empty table skips the loop. Per window it deletes rows of
        // targets missing from mgmt_targets, then applies the 'Harvester Ignore' udtp% property.
        // If ignore_all_if_not_marked is TRUE in any letter case, only targets marked 'false' keep
        // rows; otherwise targets marked 'true' lose them. Pre-11.2 also drops vanished homes and
        // re-adds missing inventory rows for homes with fewer than 3.
        query = pre11_2GC ? 
            
            "DECLARE \n" +
            "  BATCH_SIZE CONSTANT NUMBER := 512;\n" +
            "\n" +
            "  l_prev_idx NUMBER := 1; -- previous index (inclusive)\n" +
            "  l_next_idx NUMBER := l_prev_idx + BATCH_SIZE; -- next index (exclusive)\n" +
            "  l_max_idx NUMBER := 1;\n" +
            "  l_ignore_all_targets VARCHAR2(256):= 'FALSE';\n" +
            "BEGIN\n" +
            "\n" +
            "  begin\n" +
            "     select upper(str_value) \n" +
            "        into l_ignore_all_targets \n" +
            "       from mgmt_ocm_upl_props \n" +
            "      where name = 'ignore_all_if_not_marked';\n" +
            "   Exception \n" +
            "     WHEN NO_DATA_FOUND THEN\n" +
            "       l_ignore_all_targets := 'FALSE';\n" +
            "  end;\n" +
            "\n" +
            "  SELECT max(idx) INTO l_max_idx FROM mgmt_ocm_upl_metrics_tmp;\n" +
            "\n" +
            "  WHILE l_prev_idx <= l_max_idx LOOP -- for each batch of EM targets\n" +
            "\n" +
            "    -- delete targets that no longer exist\n" +
            "    DELETE FROM mgmt_ocm_upl_metrics m \n" +
            "     WHERE EXISTS (\n" +
            "             SELECT * \n" +
            "               FROM mgmt_ocm_upl_metrics_tmp t\n" +
            "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
            "                AND t.target_name = m.target_name\n" +
            "                -- skip GVM targets as they do not exists as targets in EM\n" +
            "                AND t.target_type != 'oracle_vm_guest'\n" +
            "                AND t.target_type != 'oracle_vm_server_host'\n" +
            "                AND t.target_type = m.target_type)\n" +
            "       AND NOT EXISTS (\n" +
            "             SELECT *\n" +
            "               FROM mgmt_targets tgt \n" +
            "              WHERE m.target_name = tgt.target_name\n" +
            "                AND m.target_type = tgt.target_type);\n" +
            "\n" +
            "    COMMIT;\n" +
            "\n" +
            "    -- delete no longer existing Oracle homes on hosts in the batch\n" +
            "    DELETE FROM mgmt_ocm_upl_metrics m \n" +
            "     WHERE m.target_type = 'host'\n" +
            "       AND m.addl_target_info IS NOT NULL\n" +
            "       AND EXISTS (\n" +
            "             SELECT * \n" +
            "               FROM mgmt_ocm_upl_metrics_tmp t\n" +
            "              WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
            "                AND t.target_name = m.target_name\n" +
            "                AND t.target_type = m.target_type)\n" +
            "       AND NOT EXISTS (\n" +
            "             SELECT *\n" +
            "               FROM mgmt_ecm_snapshot s, mgmt_inv_container c\n" +
            "              WHERE s.target_name = m.target_name\n" +
            "                AND s.target_type = m.target_type\n" +
            "                AND s.snapshot_type = 'host_configuration'\n" +
            "                AND s.is_current = 'Y'\n" +
            "                AND s.snapshot_guid = c.snapshot_guid\n" +
            "                AND c.container_location = m.addl_target_info);\n" +
            "\n" +
            "    COMMIT;\n" +
            "\n" +
            "    FOR home IN -- get homes with missing metrics\n" +
            "      (SELECT target_name, addl_target_info\n" +
            "        FROM (SELECT /*+ LEADING(T)  USE_NL(T,M) INDEX(M MGMT_OCM_UPL_METRICS_UK) */ \n" +
            "                      m.target_name, m.addl_target_info, COUNT(*) metric_count\n" +
            "                 FROM mgmt_ocm_upl_metrics_tmp t, mgmt_ocm_upl_metrics m\n" +
            "                WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
            "                  AND t.target_name = m.target_name\n" +
            "                  AND t.target_type = m.target_type\n" +
            "                  AND t.target_type = 'host'\n" +
            "                  AND m.addl_target_info IS NOT NULL\n" +
            "                  GROUP BY m.target_name, m.addl_target_info)\n" +
            "       WHERE metric_count < 3)\n" +
            "    LOOP\n" +
            "      -- insert missing metric rows\n" +
            "      MERGE INTO mgmt_ocm_upl_metrics p\n" +
            "      USING (SELECT 'ECM$HIST_INV_COMPONENTS' as table_name FROM DUAL \n" +
            "               UNION ALL SELECT 'ECM$HIST_INV_PATCHES' FROM DUAL\n" +
            "               UNION ALL SELECT 'ECM$HIST_INV_PATCHSETS' FROM DUAL) h\n" +
            "         ON (p.target_type = 'host'\n" +
            "        AND p.target_name = home.target_name\n" +
            "        AND p.snapshot_type = 'host_configuration'\n" +
            "        AND p.table_name = h.table_name\n" +
            "        AND p.addl_target_info = home.addl_target_info)\n" +
            "       WHEN MATCHED THEN UPDATE SET p.is_changed = p.is_changed \n" +
            "       WHEN NOT MATCHED THEN INSERT (target_name, target_type, snapshot_type, table_name, addl_target_info)\n" +
            "            VALUES (home.target_name, 'host', 'host_configuration', h.table_name, home.addl_target_info);\n" +
            "    END LOOP;\n" +
            "\n" +
            "    COMMIT;\n" +
            "\n" +
            "    --delete target marked to be ignored\n" +
            "    if(l_ignore_all_targets = 'TRUE')\n" +
            "    then\n" +
            "      --delete all the target except for those not marked\n" +
            "      -- to ignore\n" +
            "      DELETE FROM mgmt_ocm_upl_metrics m\n" +
            "        WHERE EXISTS (\n" +
            "              select 'X' from mgmt_ocm_upl_metrics_tmp t\n" +
            "              WHERE  t.IDX >= l_prev_idx AND\n" +
            "                     t.IDX < l_next_idx AND\n" +
            "                     t.target_name = m.target_name AND\n" +
            "                     t.target_type = m.target_type\n" +
            "        )\n" +
            "        AND NOT EXISTS (\n" +
            "              select 'X' from\n" +
            "                     mgmt_ocm_upl_metrics_tmp t,\n" +
            "                     mgmt_target_prop_defs d,\n" +
            "                     mgmt$target_properties p\n" +
            "              WHERE  t.IDX >= l_prev_idx AND\n" +
            "                     t.IDX < l_next_idx AND\n" +
            "                     t.target_name = m.target_name AND\n" +
            "                     t.target_type = m.target_type and\n" +
            "                     p.target_name = t.target_name and\n" +
            "                     p.target_type = t.target_type and\n" +
            "                     p.property_name = d.property_name and\n" +
            "                     p.property_value = 'false' and\n" +
            "                     p.target_type = d.target_type and\n" +
            "                     d.property_display_name = 'Harvester Ignore' and\n" +
            "                     d.property_name like 'udtp%'\n" +
            "        );\n" +
            "\n" +
            "        commit;\n" +
            "\n" +
            "    else\n" +
            "        --delete the targets marked to ignore\n" +
            "        DELETE FROM mgmt_ocm_upl_metrics m\n" +
            "        WHERE EXISTS (\n" +
            "              select 'X' from \n" +
            "                     mgmt_ocm_upl_metrics_tmp t,\n" +
            "                     mgmt_target_prop_defs d, \n" +
            "                     mgmt$target_properties p \n" +
            "              WHERE  t.IDX >= l_prev_idx AND \n" +
            "                     t.IDX < l_next_idx AND \n" +
            "                     t.target_name = m.target_name AND\n" +
            "                     t.target_type = m.target_type and\n" +
            "                     p.target_name = t.target_name and \n" +
            "                     p.target_type = t.target_type and \n" +
            "                     p.property_name = d.property_name and \n" +
            "                     p.property_value = 'true' and \n" +
            "                     p.target_type = d.target_type and \n" +
            "                     d.property_display_name = 'Harvester Ignore' and \n" +
            "                     d.property_name like 'udtp%' \n" +
            "        );\n" +
            "\n" +
            "        commit;\n" +
            "    end if;\n" +
            "\n" +
            "    l_prev_idx := l_next_idx;  \n" +
            "    l_next_idx := l_next_idx + BATCH_SIZE;\n" +
            "\n" +
            "  END LOOP; -- for each target batch\n" +
            "END;\n" :

            "DECLARE \n" +
            "  BATCH_SIZE CONSTANT NUMBER := 512;\n" +
            "\n" +
            "  l_prev_idx NUMBER := 1; -- previous index (inclusive)\n" +
            "  l_next_idx NUMBER := l_prev_idx + BATCH_SIZE; -- next index (exclusive)\n" +
            "  l_max_idx NUMBER := 1;\n" +
            "  l_ignore_all_targets VARCHAR2(256):= 'FALSE';\n" +
            "BEGIN\n" +
            "\n" +
            "  begin\n" +
            "     select upper(str_value)\n" +
            "        into l_ignore_all_targets\n" +
            "       from mgmt_ocm_upl_props\n" +
            "      where name = 'ignore_all_if_not_marked';\n" +
            "   Exception\n" +
            "     WHEN NO_DATA_FOUND THEN\n" +
            "       l_ignore_all_targets := 'FALSE';\n" +
            "  end;\n" +
            "\n" +
            "  SELECT max(idx) INTO l_max_idx FROM mgmt_ocm_upl_metrics_tmp;\n" +
            "\n" +
            "  WHILE l_prev_idx <= l_max_idx LOOP -- for each batch of EM targets\n" +
            "\n" +
            "    -- delete targets that no longer exist\n" +
            "    DELETE FROM mgmt_ocm_upl_metrics \n" +
            "    WHERE (target_name,target_type) IN\n" +
            "       (SELECT t.target_name, t.target_type \n" +
            "        FROM mgmt_ocm_upl_metrics_tmp t                      \n" +
            "        WHERE t.IDX >= l_prev_idx AND t.IDX < l_next_idx\n" +
            "        AND NOT EXISTS (SELECT * FROM mgmt_targets tgt             \n" +
            "                        WHERE t.target_type=tgt.target_type\n" +
            "                        AND  t.target_name=tgt.target_name) );\n" +
            "    COMMIT;\n" +
            "\n" +
            "    delete  FROM MGMT_OCM_UPL_METRICS UM \n" +
            "    WHERE 1=1\n" +
            "    AND TARGET_TYPE = 'rac_database' \n" +
            "    AND SNAPSHOT_TYPE = 'orcl_tp_config' \n" +
            "    AND TABLE_NAME ='MGMT_ECM_ASSOCIATIONS' \n" +
            "    AND not EXISTS \n" +
            "    (\n" +
            "    SELECT 1\n" +
            "      FROM MGMT_OCM_UPL_METRICS_TMP UMT \n" +
            "      JOIN MGMT_TARGETS src  ON src.TARGET_NAME = UMT.TARGET_NAME AND src.TARGET_TYPE = UMT.TARGET_TYPE\n" +
            "      JOIN GC_ASSOC_INSTANCES RAC2DB ON RAC2DB.SOURCE_ME_GUID = SRC.TARGET_GUID \n" +
            "      JOIN MGMT_TARGETS DEST  ON DEST.TARGET_GUID= RAC2DB.DEST_ME_GUID \n" +
            "      WHERE  1=1\n" +
            "      AND UMT.IDX >= L_PREV_IDX AND UMT.IDX < L_NEXT_IDX\n" +
            "      AND UMT.TARGET_TYPE = UM.TARGET_TYPE\n" +
            "      AND UMT.TARGET_NAME = UM.TARGET_NAME\n" +
            "      --AND UMT.TARGET_TYPE='rac_database'\n" +
            "      AND RAC2DB.ASSOC_TYPE = 'deployed_on' \n" +
            "      AND DEST.TARGET_TYPE    ='oracle_dbmachine' \n" +
            "    );\n" +
            "\n" +
            "    COMMIT;\n" +
            "\n" +
            "\n" +
            "    --delete target marked to be ignored\n" +
            "    if(l_ignore_all_targets = 'TRUE')\n" +
            "    then\n" +
            "      --delete all the target except for those not marked\n" +
            "      -- to ignore\n" +
            "      DELETE FROM mgmt_ocm_upl_metrics m\n" +
            "        WHERE EXISTS (\n" +
            "              select 'X' from mgmt_ocm_upl_metrics_tmp t\n" +
            "              WHERE  t.IDX >= l_prev_idx AND\n" +
            "                     t.IDX < l_next_idx AND\n" +
            "                     t.target_name = m.target_name AND\n" +
            "                     t.target_type = m.target_type\n" +
            "        )\n" +
            "        AND NOT EXISTS (\n" +
            "              select 'X' from\n" +
            "                     mgmt_ocm_upl_metrics_tmp t,\n" +
            "                     mgmt_target_prop_defs d,\n" +
            "                     mgmt$target_properties p\n" +
            "              WHERE  t.IDX >= l_prev_idx AND\n" +
            "                     t.IDX < l_next_idx AND\n" +
            "                     t.target_name = m.target_name AND\n" +
            "                     t.target_type = m.target_type and\n" +
            "                     p.target_name = t.target_name and\n" +
            "                     p.target_type = t.target_type and\n" +
            "                     p.property_name = d.property_name and\n" +
            "                     p.property_value = 'false' and\n" +
            "                     p.target_type = d.target_type and\n" +
            "                     d.property_display_name = 'Harvester Ignore' and\n" +
            "                     d.property_name like 'udtp%'\n" +
            "        );\n" +
            "\n" +
            "        commit;\n" +
            "\n" +
            "    else\n" +
            "        --delete the targets marked to ignore\n" +
            "        DELETE FROM mgmt_ocm_upl_metrics m\n" +
            "        WHERE EXISTS (\n" +
            "              select 'X' from\n" +
            "                     mgmt_ocm_upl_metrics_tmp t,\n" +
            "                     mgmt_target_prop_defs d,\n" +
            "                     mgmt$target_properties p\n" +
            "              WHERE  t.IDX >= l_prev_idx AND\n" +
            "                     t.IDX < l_next_idx AND\n" +
            "                     t.target_name = m.target_name AND\n" +
            "                     t.target_type = m.target_type and\n" +
            "                     p.target_name = t.target_name and\n" +
            "                     p.target_type = t.target_type and\n" +
            "                     p.property_name = d.property_name and\n" +
            "                     p.property_value = 'true' and\n" +
            "                     p.target_type = d.target_type and\n" +
            "                     d.property_display_name = 'Harvester Ignore' and\n" +
            "                     d.property_name like 'udtp%'\n" +
            "        );\n" +
            "\n" +
            "        commit;\n" +
            "    end if;\n" +
            "\n" +
            "    l_prev_idx := l_next_idx;  \n" +
            "    l_next_idx := l_next_idx + BATCH_SIZE;\n" +
            "\n" +
            "  END LOOP; -- for each target batch\n" +
            "END;\n";
      }

      // Null for any id not matched above. Callers pass the text straight on to prepareCall or
      // TrackUtilities without checking it.
      return query;
    } // getQuery
}
