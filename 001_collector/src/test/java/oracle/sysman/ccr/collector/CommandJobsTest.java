/*
 * Drives the collector's commands end to end. Each test builds a CommandDispatcher from command
 * words, runs processRequests, and then checks the files that the run left in the temporary config
 * home or in the OCMServer's data directory. setUp creates the shared state once for the whole
 * class: the server, the config home tree, the system properties the collector reads, and an
 * installer inventory that lists the home. tearDown stops the server. The tests share this state
 * and the key file, so the Order values matter: registration at 3 comes before the jobs that send
 * data, and later tests read files that earlier ones wrote, such as ciphers.properties and the
 * discovered targets.
 */
package oracle.sysman.ccr.collector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ocmstub.OCMServer;
import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.cmd.Lifecycle;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The collector's commands run through CommandDispatcher, as Collector.main runs them, against the
 * OCM server stand-in and a temporary CCR_CONFIG_HOME. The tests build on one another in order:
 * registration first, then the jobs that need the key.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CommandJobsTest
{
  @TempDir
  static Path s_tmp;
  /**
   * The CCR_CONFIG_HOME handed to the collector. config/default holds ccr.properties and
   * uplinkreg.bin, and state holds upload, previous and diagnostic.
   */
  static File s_cch;
  /**
   * The server's data directory. The tests read registrations, uploads and pings.log from it, and
   * write ciphers, actions and components.xml into it for the server to hand out.
   */
  static File s_data;
  static OCMServer s_server;

  /**
   * Resolved against the basedir property, or the working directory when that property is unset.
   * It is made absolute because the same path goes into system properties, the inventory and a
   * child JVM's arguments.
   */
  static final File ORACLE_HOME = new File(System.getProperty("basedir", "."), "001_collector/home")
      .getAbsoluteFile();

  @BeforeAll
  static void setUp() throws IOException
  {
    s_data = s_tmp.resolve("ocm").toFile();
    // Port 0 is passed, so ccr.endpoint below is taken from getEndpoint rather than built from a
    // fixed port.
    s_server = new OCMServer(0, s_data);
    s_server.start();
    s_cch = s_tmp.resolve("cch").toFile();
    new File(s_cch, "config/default").mkdirs();
    // state/previous is where the upload test later expects each uploaded .ser to have been moved.
    new File(s_cch, "state/previous").mkdirs();
    new File(s_cch, "log").mkdirs();
    Properties ccr = new Properties();
    ccr.setProperty("ccr.endpoint", s_server.getEndpoint());
    // Registration starts in anonymous mode; registerWritesTheKeyFile later switches it to email
    // through configure.
    ccr.setProperty("ccr.registration_mode", "anon");
    store(ccr, new File(s_cch, "config/default/ccr.properties"));
    // These are set as JVM system properties so that the in-process commands see them. tearDown
    // does not reset them, so they stay set for the rest of the JVM.
    System.setProperty("ORACLE_HOME", ORACLE_HOME.getPath());
    System.setProperty("CCR_HOME", new File(ORACLE_HOME, "ccr").getPath());
    System.setProperty("CCR_CONFIG_HOME", s_cch.getPath());
    System.setProperty("PERL5LIB", new File(ORACLE_HOME, "ccr/sysman/admin/scripts").getPath());
    // central.properties goes below user.home, and to /var/ocm for root: keep it in the temp dir
    System.setProperty("user.home", s_tmp.toString());
    System.setProperty("user.name", "ocmtest");
    // an installer inventory that holds this home
    File inv = s_tmp.resolve("inventory").toFile();
    new File(inv, "ContentsXML").mkdirs();
    // One home entry, OraHome1, at ORACLE_HOME with the oracle.sysman.ccr component, so the
    // inventory lists the home under test.
    store(props("home.0.name", "OraHome1", "home.0.location", ORACLE_HOME.getPath(), "home.0.comps",
        "oracle.sysman.ccr"), new File(inv, "ContentsXML/inventory.properties"));
    store(props("inventory_loc", inv.getPath()), s_tmp.resolve("oraInst.loc").toFile());
    // oraInst.loc names the inventory directory, and invPtrLoc points the installer lookup at that
    // file.
    System.setProperty("oracle.installer.invPtrLoc", s_tmp.resolve("oraInst.loc").toString());
  }

  @AfterAll
  static void tearDown()
  {
    s_server.stop();
  }

  /**
   * Writes p to f with no comment text, replacing any existing file; try-with-resources closes the
   * stream even when store throws.
   */
  static void store(Properties p, File f) throws IOException
  {
    try (OutputStream out = new FileOutputStream(f))
    {
      p.store(out, null);
    }
  }

  static Properties load(File f) throws IOException
  {
    Properties p = new Properties();
    try (InputStream in = new FileInputStream(f))
    {
      p.load(in);
    }
    return p;
  }

  /**
   * Runs the words as one request list and returns the exit code from processRequests. A fresh
   * dispatcher per call means no command from an earlier run is still queued.
   */
  static int run(String... cmds) throws CCRException
  {
    CommandDispatcher dispatcher = new CommandDispatcher();
    dispatcher.addCommand(cmds);
    return dispatcher.processRequests();
  }

  /**
   * Reread on every call, so each assertion sees the file as the last command left it.
   */
  static Properties keyFile() throws IOException
  {
    return load(new File(s_cch, "config/default/uplinkreg.bin"));
  }

  /**
   * Sets one collector setting through the shared UplinkSystemConfigWriter and persists it
   * immediately, so the next command run sees it.
   */
  static void configure(String key, String value) throws Exception
  {
    ConfigWriter writer = UplinkSystemConfigWriter.getInstance();
    writer.setProperty(key, value);
    writer.persistProperties();
  }

  @Test
  @Order(1)
  void unknownCommandWordIsRefused()
  {
    // The unknown word surfaces as a thrown CommandException, not as a non-zero exit code, even
    // though collect comes before it.
    CommandException e = assertThrows(CommandException.class, () -> run("collect", "frobnicate"));
    assertTrue(e.getMessage().startsWith("Invalid collector command"));
  }

  @Test
  @Order(2)
  void startRefusesWithoutSignedLicenceAgreement() throws Exception
  {
    // Runs in a child JVM so that the refusal can be observed as the process exit value 3. The
    // child gets the class path and config home but none of setUp's inventory properties.
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
        System.getProperty("java.class.path"), "-DORACLE_HOME=" + ORACLE_HOME, "-DCCR_CONFIG_HOME=" + s_cch,
        "-DPERL5LIB=" + s_tmp, "-Duser.home=" + s_tmp, Collector.class.getName(), "test")
        .redirectErrorStream(true).start();
    // All output is read before waitFor because stderr is merged into it; unread output could fill
    // the pipe and block the child.
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    // out is passed as the failure message, so a wrong exit code shows what the collector printed.
    assertEquals(3, p.exitValue(), out);
    assertTrue(out.contains("License Agreement has not been accepted"), out);
  }

  @Test
  @Order(3)
  void registerWritesTheKeyFile() throws Exception
  {
    // In anon mode the key file records the method, and the server's registrations file must
    // contain the returned key value as a key.
    assertEquals(0, run("register"));
    assertEquals("anon", keyFile().getProperty("key.registration_method"));
    String anonKey = keyFile().getProperty("key.value");
    assertTrue(load(new File(s_data, "registrations.properties")).containsKey(anonKey));

    // e-mail registration with a cipher the server tied to a support identifier
    store(props("ct-mail", "CSI-1"), new File(s_data, "ciphers.properties"));
    // Each configure call persists immediately, so all three settings are in place before the
    // second register.
    configure("ccr.registration_mode", "email");
    configure("ccr.metalink_email.address", "someone@example.com");
    configure("ccr.registration_ct", "ct-mail");
    assertEquals(0, run("register"));
    Properties key = keyFile();
    assertEquals("email", key.getProperty("key.registration_method"));
    assertEquals("true", key.getProperty("key.registered_w_uniqueCSI"));
    // Re-registering by email replaces the anonymous key; it does not keep it.
    assertFalse(anonKey.equals(key.getProperty("key.value")));
    assertEquals("CSI-1", load(new File(s_cch, "config/default/ccr.properties")).getProperty("ccr.support_id"));
  }

  /**
   * Builds Properties from alternating key and value arguments. An odd count throws
   * ArrayIndexOutOfBoundsException when it reaches the last key.
   */
  static Properties props(String... kv)
  {
    Properties p = new Properties();
    for (int i = 0; i < kv.length; i += 2)
    {
      p.setProperty(kv[i], kv[i + 1]);
    }
    return p;
  }

  @Test
  @Order(4)
  void testReachesTheEndpoint() throws Exception
  {
    assertEquals(0, run("test"));
  }

  @Test
  @Order(5)
  void uploadSendsEachCollectedFileAndMovesItsState() throws Exception
  {
    // discover and collect in one request leave one .xml in state/upload for each collected
    // result, with a .ser of the same base name beside it.
    assertEquals(0, run("discover", "collect"));
    File upload = new File(s_cch, "state/upload");
    String[] xml = upload.list((d, n) -> n.endsWith(".xml"));
    assertTrue(xml.length > 0);
    // a copy collected for another home, which the anonymous central collector uploads
    File ext = new File(upload, "external/0");
    ext.mkdirs();
    String serName = xml[0].replace(".xml", ".ser");
    // Makes an extra result under external/0. The first .ser is inflated, its target's private
    // anonymous-central flag is set by reflection, and it is deflated there beside a copy of its
    // .xml.
    CollectionResultList state = CollectionResultList.inflate(new File(upload, serName).getPath());
    Field anon = Target.class.getDeclaredField("m_isCollectedByAnonymousCentralCollector");
    anon.setAccessible(true);
    anon.setBoolean(state.getTargetInstance(), true);
    state.deflate(new File(ext, serName).getPath());
    Files.copy(new File(upload, xml[0]).toPath(), new File(ext, xml[0]).toPath());

    // After upload, state/upload holds no .xml, the server holds as many files as there were
    // top-level .xml files, and each .ser has moved from upload to previous.
    assertEquals(0, run("upload"));
    assertEquals(0, upload.list((d, n) -> n.endsWith(".xml")).length);
    // The server files uploads under the customer org id that SecurityMgr holds after
    // registration.
    String[] stored = new File(s_data, "uploads/" + SecurityMgr.getInstance().getCustomerOrgId()).list();
    assertEquals(xml.length, stored.length);
    for (String name : xml)
    {
      String ser = name.replace(".xml", ".ser");
      assertTrue(new File(s_cch, "state/previous/" + ser).isFile(), ser);
      assertFalse(new File(upload, ser).exists(), ser);
    }
  }

  @Test
  @Order(6)
  void getupdatesRunsTheServersClientActions() throws Exception
  {
    // Adds ct-csi beside test 3's ct-mail, tying the cipher that the first action names to CSI-7.
    Properties ciphers = load(new File(s_data, "ciphers.properties"));
    ciphers.setProperty("ct-csi", "CSI-7");
    store(ciphers, new File(s_data, "ciphers.properties"));
    // The first target known from test 5's discovery; its home, name and type go into the disable
    // action.
    Target target = (Target) TargetManager.getInstance().getTargets(true).get(0);
    new File(s_data, "actions").mkdirs();
    // Each file in actions is one action for getupdates to run: 1.xml moves registration to CSI-7
    // with ct-csi, and 2.xml disables the chosen target.
    Files.writeString(new File(s_data, "actions/1.xml").toPath(),
        "<CSIRegistrationAction CSI=\"CSI-7\" REGISTRATION_CIPHER=\"ct-csi\"/>\n");
    Files.writeString(new File(s_data, "actions/2.xml").toPath(), "<DisableTargetAction ORACLE_HOME=\""
        + target.getTargetHome() + "\" NAME=\"" + target.getTargetName() + "\" TYPE=\"" + target.getTargetType()
        + "\"/>\n");
    // components.xml offers a mandatory component; its pending download is what blocks the upload
    // further down.
    Files.writeString(new File(s_data, "components.xml").toPath(),
        "<COMPONENT NAME=\"core\" VERSION=\"999.0\" MANDATORY=\"true\"/>\n");

    assertEquals(0, run("getupdates"));
    assertEquals("csi", keyFile().getProperty("key.registration_method"));
    Properties ccr = load(new File(s_cch, "config/default/ccr.properties"));
    assertEquals("csi", ccr.getProperty("ccr.registration_mode"));
    assertEquals("CSI-7", ccr.getProperty("ccr.support_id"));
    // The disable is written to config/targets.xml, next to config/default, as DISABLED="true" on
    // a target with that name.
    String custom = Files.readString(new File(s_cch, "config/targets.xml").toPath());
    assertTrue(custom.contains("NAME=\"" + target.getTargetName() + "\"") && custom.contains("DISABLED=\"true\""),
        custom);

    // a mandatory component pending download stops collect and upload
    CommandException e = assertThrows(CommandException.class, () -> run("upload"));
    assertTrue(e.getMessage().contains("Mandatory updates"), e.getMessage());
    // Deleted so that the server no longer offers the mandatory component to later tests.
    new File(s_data, "components.xml").delete();
  }

  @Test
  @Order(7)
  void endPingIsRecorded() throws Exception
  {
    // Called directly. The assertion expects the fields in pings.log separated by tabs, with the
    // empty second argument giving the double tab after the command words.
    Lifecycle.endPing("collect upload", "", "host1", ORACLE_HOME.getPath(), "", "7", "k");
    String pings = Files.readString(new File(s_data, "pings.log").toPath());
    assertTrue(pings.contains("collect upload\t\thost1\t"), pings);
  }

  @Test
  @Order(8)
  void diagnosticUploadStatusAndClear() throws Exception
  {
    // A zip with one entry, trace.txt, used as the diagnostic package.
    File pkg = s_tmp.resolve("pkg.zip").toFile();
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pkg)))
    {
      zip.putNextEntry(new ZipEntry("trace.txt"));
      zip.write("trace".getBytes(StandardCharsets.UTF_8));
    }
    // Puts the qualifier in Collector's static table as a command line would, so upload, status
    // and clear work on SR 3-1234 and pkg.zip. The finally block removes it so later runs are
    // plain again.
    Collector.s_hashQualifiers.put("diagnostic", new CommandQualifier("-diagnostic=SR=3-1234,FILE=" + pkg));
    try
    {
      assertEquals(0, run("upload"));
      // The server stores the package under the SR number, with 0- prefixed to the file name.
      assertTrue(new File(s_data, "diagnostic/3-1234/0-pkg.zip").isFile());
      // A second upload of the same package throws AlreadyUploadedException, which getDiagExitCode
      // maps to DIAG_ALREADY_UPLOADED.
      AlreadyUploadedException again = assertThrows(AlreadyUploadedException.class, () -> run("upload"));
      assertEquals(DiagnosticCmd.DIAG_ALREADY_UPLOADED, DiagnosticCmd.getDiagExitCode(again));
      assertEquals(0, run("status"));
      assertEquals(0, run("clear"));
      assertEquals(0, new File(s_cch, "state/diagnostic").list().length);
    }
    finally
    {
      Collector.s_hashQualifiers.remove("diagnostic");
    }
  }

  @Test
  @Order(9)
  void centralCollectorDesignationIsRecordedAndDropped() throws Exception
  {
    // Lies below the user.home that setUp pointed at s_tmp.
    File central = s_tmp.resolve(".ocm/central.properties").toFile();
    assertEquals(0, run("designate_as_central_collector"));
    // Designation records a value of the form home*confighome; the loaded file is the failure
    // message.
    assertTrue(load(central).containsValue(ORACLE_HOME + "*" + s_cch), load(central).toString());
    assertEquals(0, run("show_central_collection"));
    // Relinquishing drops the home*confighome value but keeps a value holding just the config
    // home. remove_from_central_props then deletes that too, leaving the file empty.
    assertEquals(0, run("relinquish_as_central_collector"));
    assertFalse(load(central).containsValue(ORACLE_HOME + "*" + s_cch), load(central).toString());
    assertTrue(load(central).containsValue(s_cch.getPath()));
    assertEquals(0, run("remove_from_central_props"));
    assertTrue(load(central).isEmpty(), load(central).toString());
  }

  @Test
  @Order(10)
  void diagnosticClearWithServiceRequestAloneDropsThatRequestsOnly() throws Exception
  {
    File state = new File(s_cch, "state/diagnostic");
    state.mkdirs();
    // Two requests for 3-1 and one for 3-12, whose name begins with 3-1, so the check shows that
    // clear matches the SR exactly and not as a prefix.
    for (String name : new String[] { "3-1_a.zip.req", "3-1_b.zip.req", "3-12_a.zip.req" })
      Files.writeString(new File(state, name).toPath(), "");
    Collector.s_hashQualifiers.put("diagnostic", new CommandQualifier("-diagnostic=SR=3-1"));
    try
    {
      assertEquals(0, run("clear"));
      assertEquals("[3-12_a.zip.req]", Arrays.toString(state.list()));
      // With every 3-1 request gone, a second clear for that SR throws NoSuchReqException.
      assertThrows(NoSuchReqException.class, () -> run("clear"));
    }
    finally
    {
      Collector.s_hashQualifiers.remove("diagnostic");
    }
    // Without the qualifier, clear removes every remaining request, here the 3-12 one.
    assertEquals(0, run("clear"));
    assertEquals(0, state.list().length);
  }
}
