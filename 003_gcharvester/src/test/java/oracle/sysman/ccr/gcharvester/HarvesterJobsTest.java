package oracle.sysman.ccr.gcharvester;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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
  @TempDir
  static Path s_tmp;
  static OCMServer s_server;
  static OracleConnection s_conn;

  static final String EMREP_GUID = "0000000000000000000000000000E1E1";

  @BeforeAll
  static void setUp() throws Exception
  {
    s_server = new OCMServer(0, s_tmp.resolve("ocm").toFile());
    s_server.start();
    File cch = s_tmp.resolve("cch").toFile();
    new File(cch, "config/default").mkdirs();
    new File(cch, "state").mkdirs();
    new File(cch, "log").mkdirs();
    Properties ccr = new Properties();
    ccr.setProperty("ccr.endpoint", s_server.getEndpoint());
    ccr.setProperty("ccr.registration_mode", "anon");
    try (OutputStream out = new FileOutputStream(new File(cch, "config/default/ccr.properties")))
    {
      ccr.store(out, null);
    }
    File home = new File(System.getProperty("basedir", "."), "001_collector/home").getAbsoluteFile();
    System.setProperty("ORACLE_HOME", home.getPath());
    System.setProperty("CCR_HOME", new File(home, "ccr").getPath());
    System.setProperty("CCR_CONFIG_HOME", cch.getPath());
    System.setProperty("INSTANCE_HOME", s_tmp.resolve("inst").toString());
    System.setProperty("user.home", s_tmp.toString());
    System.setProperty("user.name", "ocmtest");
    CommandDispatcher dispatcher = new CommandDispatcher();
    dispatcher.addCommand(new String[] { "register" });
    assertEquals(0, dispatcher.processRequests());
    // the OCM scheduler runs in this process
    Files.writeString(new File(cch, "state/scheduler.pid").toPath(),
                      String.valueOf(ProcessHandle.current().pid()));
    System.setProperty("oracle.sysman.ccr.gcMode", "true");

    s_conn = H2OracleConnection.open("jdbc:h2:mem:emrep" + System.nanoTime(), true);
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
    GCContextManager.setGCContext(null);
    System.clearProperty("oracle.sysman.ccr.gcMode");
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
      return rs.next() ? rs.getString(1) : null;
    }
  }

  @Test
  void collectionInfoBuildsTheOcmTargetAndRecordsItsGuid() throws Exception
  {
    GcCollectionInfo info = new GcCollectionInfo(s_conn, "/Farm01_dom1/dom1", "dom1", null,
      "weblogic_domain", "weblogic_domain_config", "GMT", "Web1.Example.com", "/u01/wls", null,
      "weblogic_domain", "weblogic_domain_config", new ArrayList());

    List targets = info.getOcmTargets();
    assertEquals(1, targets.size());
    Target t = (Target) targets.get(0);
    assertEquals("/dom1", t.getTargetName());
    assertEquals("web1.example.com", t.getTargetHost());
    assertEquals("/u01/wls", t.getTargetHome());
    assertEquals("Production", t.getTargetProperty("orcl_ccr_lifecycle_status"));
    assertEquals("web1.example.com", t.getTargetProperty("OLD_HOST"));
    assertEquals(t.getGUID(), one("SELECT addl_target_info FROM mgmt_ocm_upl_metrics WHERE " +
      "target_name = '/Farm01_dom1/dom1' AND snapshot_type = 'internal_props' AND table_name = 'OCM_TARGET_GUID'"));
  }

  @Test
  void emrepTargetGetsItsNameSystemAndSnapshotMetadata() throws Exception
  {
    HarvesterForEmrepTarget emrep = new HarvesterForEmrepTarget("oracle_emrep");
    assertEquals("ORCL_emrep", emrep.getTargetName("Management Services Repository", null, s_conn));
    assertEquals("dbhost.example.com", emrep.getHostName(null, null, s_conn));
    assertEquals("NA", emrep.getOracleHome(null, null, s_conn));

    HarvesterMetadata md = HarvesterMetadata.getInstance(s_conn);
    HarvesterSnapshotMD config = md.getSnapshotMD("oracle_emrep", "oracle_emrep_config");
    assertEquals(Arrays.asList("MGMT_ECM_ASSOCIATIONS", "MGMT_TARGET_FU_ECM"),
                 new ArrayList(config.getMetricNames()));
    HarvesterSnapshotMD system = md.getSnapshotMD("oracle_emrep", "orcl_tp_config");
    assertEquals("oracle_emsystem", system.getOCMTargetType());
    assertEquals("system_config", system.getOCMSnapshotType());
  }

  @Test
  void uploaderSendsTheSnapshotAndClearsItsChangedFlags() throws Exception
  {
    HarvesterSnapshotMD config = HarvesterMetadata.getInstance(s_conn)
      .getSnapshotMD("oracle_emrep", "oracle_emrep_config");
    ArrayList metrics = new ArrayList(Arrays.asList(
      config.getEMMetricMD("MGMT_ECM_ASSOCIATIONS").getOCMMetrics()));
    GcCollectionInfo info = new GcCollectionInfo(s_conn, "Management Services Repository",
      "Repository", null, "oracle_emrep", "oracle_emrep_config", "GMT", "omshost.example.com",
      null, null, "oracle_emrep", "oracle_emrep_config", metrics);
    assertEquals("ORCL_emrep", info.getOcmTargetName());

    GCUploader uploader = GCUploadManager.getGCUploaderInstance();
    new GcCollectionMgr().collectAndPersistGcMetrics(info, uploader,
      new UploadCallBack("Management Services Repository", "oracle_emrep", null,
                         "oracle_emrep_config", true, s_conn), s_conn);
    uploader.ensureUploadIsComplete();

    File[] gcids = s_tmp.resolve("ocm/uploads").toFile().listFiles();
    assertNotNull(gcids);
    String xml = Files.readString(gcids[0].listFiles()[0].toPath());
    assertTrue(xml.contains("<TARGET_NAME>ORCL_emrep</TARGET_NAME>") &&
               xml.contains("<REPOS_TYPE>Grid Control</REPOS_TYPE>"), xml);
    assertEquals("0", one("SELECT is_changed FROM mgmt_ocm_upl_metrics WHERE target_type = " +
      "'oracle_emrep' AND table_name = 'MGMT_ECM_ASSOCIATIONS'"));
  }

  @Test
  void startReportsTheFirstStepTheRepositoryCannotRun()
  {
    HarvesterException e = assertThrows(HarvesterException.class,
                                        () -> HarvesterJob.run(s_conn, null));
    assertTrue(e.getMessage().startsWith("Failed to populate harvester metadata"), e.getMessage());
    assertInstanceOf(SQLException.class, e.getCause());
  }
}
