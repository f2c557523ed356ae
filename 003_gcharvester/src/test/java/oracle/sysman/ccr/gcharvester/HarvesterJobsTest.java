/*
 * Runs the harvester's collection, upload and job steps against an in-memory H2 database that
 * setUp fills with a small repository. Uploads go to a local OCMServer that writes them under the
 * temp directory. setUp must run first: it starts the server, writes an anonymous-mode
 * ccr.properties, points the collector's home properties at the temp tree, registers through
 * CommandDispatcher and inserts the shared rows. All tests share one connection and server, so
 * rows one test inserts stay visible to the others. The helpers sql, one and uploaded run
 * statements, read a single value and find an uploaded file.
 */
package oracle.sysman.ccr.gcharvester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import ocmstub.OCMServer;
import oracle.jdbc.OracleConnection;
import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.gcontext.GCContextManager;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.gcharvester.ti.self_monitor.HarvesterForEmrepTarget;
import oracle.sysman.ccr.gcharvester.upload.GCUploadManager;
import oracle.sysman.ccr.gcharvester.upload.GCUploader;
import oracle.sysman.ccr.gcharvester.upload.UploadCallBack;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import repostub.H2OracleConnection;

/**
 * The harvester's jobs on an in-memory H2 repository filled here, uploading to the OCM server
 * stand-in, with an OCM installation registered through CommandDispatcher.
 */
class HarvesterJobsTest
{
  /**
   * JUnit creates this static directory once for the class and deletes it after all tests have
   * run.
   */
  @TempDir
  static Path s_tmp;
  static OCMServer s_server;
  static OracleConnection s_conn;

  static final String EMREP_GUID = "0000000000000000000000000000E1E1";

  @BeforeAll
  static void setUp() throws Exception
  {
    // The server gets port 0 and the ocm directory, whose uploads subdirectory uploaded later
    // lists. The endpoint it reports is written to ccr.endpoint.
    s_server = new OCMServer(0, s_tmp.resolve("ocm").toFile());
    s_server.start();
    File cch = s_tmp.resolve("cch").toFile();
    new File(cch, "config/default").mkdirs();
    new File(cch, "state").mkdirs();
    new File(cch, "log").mkdirs();
    Properties ccr = new Properties();
    ccr.setProperty("ccr.endpoint", s_server.getEndpoint());
    // Sets anonymous mode, which OCMConfigureUtil.ocmInUnauthMode reports as true.
    ccr.setProperty("ccr.registration_mode", "anon");
    try (OutputStream out = new FileOutputStream(new File(cch, "config/default/ccr.properties")))
    {
      ccr.store(out, null);
    }
    // basedir, when set, lets the collector home resolve from the project root; without it the
    // working directory is used.
    File home = new File(System.getProperty("basedir", "."), "001_collector/home").getAbsoluteFile();
    System.setProperty("ORACLE_HOME", home.getPath());
    System.setProperty("CCR_HOME", new File(home, "ccr").getPath());
    System.setProperty("CCR_CONFIG_HOME", cch.getPath());
    System.setProperty("INSTANCE_HOME", s_tmp.resolve("inst").toString());
    // Setting user.home and user.name keeps anything written to the user's home inside the temp
    // tree.
    System.setProperty("user.home", s_tmp.toString());
    System.setProperty("user.name", "ocmtest");
    CommandDispatcher dispatcher = new CommandDispatcher();
    dispatcher.addCommand(new String[] { "register" });
    // Setup stops here unless register exits with 0, so no test runs without a registered
    // installation.
    assertEquals(0, dispatcher.processRequests());
    // the OCM scheduler runs in this process
    Files.writeString(new File(cch, "state/scheduler.pid").toPath(),
                      String.valueOf(ProcessHandle.current().pid()));
    System.setProperty("oracle.sysman.ccr.gcMode", "true");

    // nanoTime gives each run a database name of its own.
    s_conn = H2OracleConnection.open("jdbc:h2:mem:emrep" + System.nanoTime(), true);
    // The CORE version 12.1.0.4.0 parses in GCVersion.setOMSVersion to {12, 1, 0}, so pre11_1GC,
    // pre11_2GC and unsupportedGC would all be false. The weblogic_domain target and its
    // 'Production' row feed the first test, and the emrep MGMT_ECM_ASSOCIATIONS row feeds the
    // uploader test.
    sql("INSERT INTO mgmt_versions VALUES ('CORE', '12.1.0.4.0', 'CENTRAL')",
        "INSERT INTO v$database VALUES ('ORCL')",
        "INSERT INTO v$instance VALUES ('DBHOST.example.com', 'NO')",
        "INSERT INTO mgmt_targets (target_guid, target_name, target_type, display_name, host_name, " +
        "timezone_region) VALUES (X'" + EMREP_GUID + "', 'Management Services Repository', " +
        "'oracle_emrep', 'Repository', 'omshost.example.com', 'GMT')",
        "INSERT INTO mgmt_target_properties (target_guid, property_name, property_value) VALUES " +
        "(X'" + EMREP_GUID + "', 'DBName', 'ORCL')",
        "INSERT INTO mgmt_targets (target_guid, target_name, target_type, display_name, host_name, " +
        "timezone_region) VALUES (X'01', '/Farm01_dom1/dom1', 'weblogic_domain', 'dom1', " +
        "'Web1.Example.com', 'GMT')",
        "INSERT INTO gc$global_target_properties VALUES ('/Farm01_dom1/dom1', 'weblogic_domain', " +
        "'Production')",
        "INSERT INTO mgmt_ocm_upl_metrics (target_name, target_type, snapshot_type, table_name) " +
        "VALUES ('Management Services Repository', 'oracle_emrep', 'oracle_emrep_config', " +
        "'MGMT_ECM_ASSOCIATIONS')");
  }

  @AfterAll
  static void tearDown() throws Exception
  {
    s_conn.close();
    s_server.stop();
    // Clearing the GC context and gcMode keeps later test classes in the same JVM from running in
    // GC mode.
    GCContextManager.setGCContext(null);
    System.clearProperty("oracle.sysman.ccr.gcMode");
  }

  /** The upload file sent to the OCM stand-in for the OCM target named */
  static String uploaded(String ocmTargetName) throws Exception
  {
    // Only the first entry of ocm/uploads is searched, so the test relies on there being exactly
    // one.
    File[] gcids = s_tmp.resolve("ocm/uploads").toFile().listFiles();
    assertNotNull(gcids);
    for (File f : gcids[0].listFiles())
    {
      String xml = Files.readString(f.toPath());
      // Matches on the TARGET_NAME element. When no file matches, the method returns null, which
      // callers assert against.
      if (xml.contains("<TARGET_NAME>" + ocmTargetName + "</TARGET_NAME>"))
        return xml;
    }
    return null;
  }

  static void sql(String... statements) throws SQLException
  {
    try (Statement st = s_conn.createStatement())
    {
      for (String s : statements)
        st.execute(s);
    }
  }

  static String one(String query) throws SQLException
  {
    try (Statement st = s_conn.createStatement(); ResultSet rs = st.executeQuery(query))
    {
      // Returns only the first column of the first row, or null when the query returns no rows.
      return rs.next() ? rs.getString(1) : null;
    }
  }

  @Test
  void collectionInfoBuildsTheOcmTargetAndRecordsItsGuid() throws Exception
  {
    // The second pass checks that the stored GUID is replaced and not added again; the count
    // asserted below is 1.
    GcCollectionInfo info = null;
    // a second run replaces the stored OCM_TARGET_GUID
    for (int run = 0; run < 2; run++)
      info = new GcCollectionInfo(s_conn, "/Farm01_dom1/dom1", "dom1", null, "weblogic_domain",
        "weblogic_domain_config", "GMT", "Web1.Example.com", "/u01/wls", null, "weblogic_domain",
        "weblogic_domain_config", new ArrayList());

    List targets = info.getOcmTargets();
    assertEquals(1, targets.size());
    Target t = (Target) targets.get(0);
    // '/Farm01_dom1/dom1' is expected as '/dom1', and host 'Web1.Example.com' is lower-cased both
    // as the target host and as OLD_HOST.
    assertEquals("/dom1", t.getTargetName());
    assertEquals("web1.example.com", t.getTargetHost());
    assertEquals("/u01/wls", t.getTargetHome());
    assertEquals("Production", t.getTargetProperty("orcl_ccr_lifecycle_status"));
    assertEquals("web1.example.com", t.getTargetProperty("OLD_HOST"));
    // COUNT and MAX are joined into one string, so '1 ' followed by the GUID proves there is a
    // single row and that its addl_target_info holds this target's GUID.
    assertEquals("1 " + t.getGUID(), one("SELECT COUNT(*) || ' ' || MAX(addl_target_info) FROM " +
      "mgmt_ocm_upl_metrics WHERE target_name = '/Farm01_dom1/dom1' AND target_type = " +
      "'weblogic_domain' AND snapshot_type = 'internal_props' AND table_name = 'OCM_TARGET_GUID'"));
  }

  @Test
  void emrepTargetGetsItsNameHostAndHome() throws Exception
  {
    HarvesterForEmrepTarget emrep = new HarvesterForEmrepTarget("oracle_emrep");
    // The expected name joins the DBName property 'ORCL' with '_emrep', the host is the v$instance
    // host in lower case, and the home is 'NA'.
    assertEquals("ORCL_emrep", emrep.getTargetName("Management Services Repository", null, s_conn));
    assertEquals("dbhost.example.com", emrep.getHostName(null, null, s_conn));
    assertEquals("NA", emrep.getOracleHome(null, null, s_conn));
  }

  @Test
  void uploaderSendsTheSnapshotAndClearsItsChangedFlags() throws Exception
  {
    HarvesterSnapshotMD config = HarvesterMetadata.getInstance(s_conn)
      .getSnapshotMD("oracle_emrep", "oracle_emrep_config");
    ArrayList metrics = new ArrayList(Arrays.asList(
      config.getEMMetricMD("MGMT_ECM_ASSOCIATIONS").getOCMMetrics()));
    // Gives the emrep target a lifecycle status, which must appear as LIFECYCLE_STATUS in the
    // uploaded XML.
    sql("INSERT INTO gc$global_target_properties VALUES ('Management Services Repository', " +
        "'oracle_emrep', 'Production')");
    GcCollectionInfo info = new GcCollectionInfo(s_conn, "Management Services Repository",
      "Repository", null, "oracle_emrep", "oracle_emrep_config", "GMT", "omshost.example.com",
      null, null, "oracle_emrep", "oracle_emrep_config", metrics);
    assertEquals("ORCL_emrep", info.getOcmTargetName());

    GCUploader uploader = GCUploadManager.getGCUploaderInstance();
    new GcCollectionMgr().collectAndPersistGcMetrics(info, uploader,
      new UploadCallBack("Management Services Repository", "oracle_emrep", null,
                         "oracle_emrep_config", true, s_conn), s_conn);
    // Waits for the upload to finish before uploaded reads the server's files.
    uploader.ensureUploadIsComplete();

    String xml = uploaded("ORCL_emrep");
    assertTrue(xml.contains("<REPOS_TYPE>Grid Control</REPOS_TYPE>"), xml);
    assertTrue(xml.contains(" LIFECYCLE_STATUS=\"Production\" DISPLAY_NAME=\"\""), xml);
    // A value of 0 shows that the callback cleared the flag on the row setUp inserted.
    assertEquals("0", one("SELECT is_changed FROM mgmt_ocm_upl_metrics WHERE target_type = " +
      "'oracle_emrep' AND table_name = 'MGMT_ECM_ASSOCIATIONS'"));
  }

  @Test
  void harvestUploadsTheChangedHomeOfAHostAndClearsItsFlags() throws Exception
  {
    // a host with one Oracle home, whose tables RESYNC_CODE (a PL/SQL block) marked as changed
    sql("INSERT INTO mgmt_ecm_snapshot VALUES (X'0A', 'dbhost1.example.com', 'host', " +
        "'host_configuration', 'Y')",
        "INSERT INTO mgmt_inv_container VALUES (X'0A', 'OraDb11g_home1', '/u01/app/db_1', 'O')");
    // Adds three history-table rows for the host, each carrying the home path in addl_target_info.
    // is_changed is left to the column default.
    for (String table : new String[] { "COMPONENTS", "PATCHES", "PATCHSETS" })
      sql("INSERT INTO mgmt_ocm_upl_metrics (target_name, target_type, snapshot_type, table_name, " +
          "addl_target_info) VALUES ('dbhost1.example.com', 'host', 'host_configuration', " +
          "'ECM$HIST_INV_" + table + "', '/u01/app/db_1')");

    harvestHost("dbhost1.example.com", "dbhost1");

    String xml = uploaded("OraDb11g_home1");
    assertTrue(xml != null && xml.contains("<TARGET_TYPE>oracle_home</TARGET_TYPE>") &&
               xml.contains("<ORACLE_HOME>/u01/app/db_1</ORACLE_HOME>"), xml);
    // A MAX of 0 means every host_configuration flag for this host was cleared after the upload.
    assertEquals("0", one("SELECT MAX(is_changed) FROM mgmt_ocm_upl_metrics WHERE " +
      "target_name = 'dbhost1.example.com' AND snapshot_type = 'host_configuration'"));
  }

  @Test
  void unchangedHomeAfterAnUnchangedCheckSnapshotStillGoesOut() throws Exception
  {
    // a host whose check snapshot and Oracle home are tracked, neither changed
    sql("INSERT INTO mgmt_ecm_snapshot VALUES (X'0B', 'dbhost2.example.com', 'host', " +
        "'host_configuration', 'Y')",
        "INSERT INTO mgmt_inv_container VALUES (X'0B', 'OraDb12c_home1', '/u01/app/db_2', 'O')",
        "INSERT INTO mgmt_ocm_upl_metrics (target_name, target_type, snapshot_type, table_name, " +
        "is_changed) VALUES ('dbhost2.example.com', 'host', 'OCheck', 'MGMT_ECM_OCHECK', 0)",
        "INSERT INTO mgmt_ocm_upl_metrics (target_name, target_type, snapshot_type, table_name, " +
        "addl_target_info, is_changed) VALUES ('dbhost2.example.com', 'host', 'host_configuration', " +
        "'ECM$HIST_INV_COMPONENTS', '/u01/app/db_2', 0)");
    // Both rows were inserted with is_changed 0, yet the home must still be uploaded.
    harvestHost("dbhost2.example.com", "dbhost2");

    assertNotNull(uploaded("OraDb12c_home1"));
  }

  /** The job's step for one target of a batch (the batch query has (+) joins) */
  static void harvestHost(String host, String shortName) throws Exception
  {
    // The per-target step is called through reflection. setAccessible lets the test call it
    // whatever its declared access.
    Method forTarget = HarvesterJobUtils.class.getDeclaredMethod("generateDataFilesForEMTarget",
      GcCollectionMgr.class, OracleConnection.class, String.class, String.class, String.class,
      String.class, String.class, String.class, HarvesterMetadata.class, String.class);
    forTarget.setAccessible(true);
    // The arguments are the host name, type 'host', the short name, the host again, time zone
    // 'GMT', the shared metadata, and nulls for the remaining values.
    forTarget.invoke(null, new GcCollectionMgr(), s_conn, host, "host", shortName, host, "GMT", null,
                     HarvesterMetadata.getInstance(s_conn), null);
    GCUploadManager.getGCUploaderInstance().ensureUploadIsComplete();
  }

  @Test
  void startReportsTheFirstStepTheRepositoryCannotRun()
  {
    // With a null second argument on this repository, run must fail at populating the harvester
    // metadata, with an SQLException as the cause.
    HarvesterException e = assertThrows(HarvesterException.class,
                                        () -> HarvesterJob.run(s_conn, null));
    assertTrue(e.getMessage().startsWith("Failed to populate harvester metadata"), e.getMessage());
    assertInstanceOf(SQLException.class, e.getCause());
  }
}
