/*
 * Runs discover and collect inside this JVM against the home shipped under 001_collector/home,
 * with a temporary config home, then checks targets.xml and the .xml, .ser and ocmconfig.jar left
 * in state/upload. setUp sets the system properties once and looks on PATH for perl for the
 * collector's scripts. The numbered tests run in Order and reuse the targets.xml that the first
 * one writes. Later ones change targets.xml, CCR_HOME or static fields and restore them in finally
 * blocks. The two unnumbered tests each use their own temporary directory; one reads a
 * discover.lst and one converts a CMDB file through XMLUploadWriter.main.
 */
package oracle.sysman.ccr.collector.targets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandDispatcher;
import oracle.sysman.ccr.collector.collectionMgr.CollectionResultList;
import oracle.sysman.ccr.collector.collectionMgr.XMLUploadWriter;
import oracle.sysman.ccr.collector.targets.metadata.CCRMetadataVer;
import oracle.sysman.ccr.collector.util.Hostname;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * discover and collect through CommandDispatcher, the mains of DiscoveryEngine and XMLUploadWriter,
 * on the shipped install tree and a temporary, disconnected CCR_CONFIG_HOME.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DiscoverCollectTest
{
  /**
   * Static, so one config home serves every test in the class and each sees what the earlier ones
   * wrote.
   */
  @TempDir
  static Path s_cch;

  static File s_home;

  @BeforeAll
  static void setUp() throws Exception
  {
    s_home = new File(System.getProperty("basedir", "."), "001_collector/home").getAbsoluteFile();
    // Takes the first PATH entry that holds an executable perl. If there is none, perlDir stays
    // null and perlBin is written as the text null.
    String perlDir = null;
    for (String dir : System.getenv("PATH").split(File.pathSeparator))
    {
      if (perlDir == null && new File(dir, "perl").canExecute())
        perlDir = dir;
    }
    Path conf = Files.createDirectories(s_cch.resolve("config/default"));
    // collector.properties puts the collector in disconnected mode and gives it the perl directory
    // found above.
    Files.writeString(conf.resolve("collector.properties"),
                      "ccr.disconnected=true\nperlBin=" + perlDir + "\n");
    System.setProperty("ORACLE_HOME", s_home.getPath());
    System.setProperty("CCR_HOME", s_home.getPath() + File.separator + "ccr");
    System.setProperty("CCR_CONFIG_HOME", s_cch.toString());
    System.setProperty("PERL5LIB", "");
    // central.properties goes below user.home, and to /var/ocm for root: keep it in the temp dir
    System.setProperty("user.home", Files.createDirectories(s_cch.resolve("user")).toString());
    System.setProperty("user.name", "ocmtest");
  }

  static int run(String... cmds) throws Exception
  {
    CommandDispatcher dispatcher = new CommandDispatcher();
    dispatcher.addCommand(cmds);
    return dispatcher.processRequests();
  }

  /**
   * Returns an empty array instead of the null that listFiles gives when state/upload does not
   * exist yet, so callers can use length directly.
   */
  static File[] uploads()
  {
    File[] files = s_cch.resolve("state/upload").toFile().listFiles((d, n) -> n.endsWith(".xml"));
    return files == null ? new File[0] : files;
  }

  @Test
  @Order(1)
  void discoverWritesThisHost() throws Exception
  {
    assertEquals(0, run("discover"));
    String targets = Files.readString(s_cch.resolve("config/default/targets.xml"));
    // The host target must carry this machine's name as Hostname reports it.
    assertTrue(targets.contains("<Target TYPE=\"host\" NAME=\"" + Hostname.getHostname() + "\""), targets);
  }

  @Test
  @Order(2)
  void discoveryEngineMainPrintsTheDiscovery() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    // System.out is swapped for a buffer while main runs. The finally block restores it, so an
    // exception from main does not leave output captured.
    System.setOut(new PrintStream(buf, true));
    try
    {
      DiscoveryEngine.main(new String[0]);
    }
    finally
    {
      System.setOut(out);
    }
    assertTrue(buf.toString().contains("NAME=\"" + Hostname.getHostname() + "\""), buf.toString());
  }

  @Test
  @Order(3)
  void collectWritesUploadSerAndJar() throws Exception
  {
    // With only the host target from test 1, collect yields exactly one upload .xml, which must
    // contain the host name and the JVM's os.name.
    assertEquals(0, run("collect"));
    File[] xml = uploads();
    assertEquals(1, xml.length, Arrays.toString(xml));
    String upload = Files.readString(xml[0].toPath());
    assertTrue(upload.contains("<HOST_NAME>" + Hostname.getHostname() + "</HOST_NAME>"), upload);
    assertTrue(upload.contains("<OS_NAME>" + System.getProperty("os.name") + "</OS_NAME>"), upload);
    // The .ser has the same base name as the .xml (for example, host_a.xml becomes host_a.ser);
    // inflating it gives back the collected target.
    String ser = xml[0].getPath().replaceAll("xml$", "ser");
    assertEquals(Hostname.getHostname(), CollectionResultList.inflate(ser).getTargetInstance().getTargetName());
    // ocmconfig.jar must contain the upload file under its bare file name.
    try (JarFile jar = new JarFile(s_cch.resolve("state/upload/ocmconfig.jar").toFile()))
    {
      assertTrue(jar.getEntry(xml[0].getName()) != null);
    }
  }

  @Test
  @Order(4)
  void disabledTargetIsNotCollected() throws Exception
  {
    Path custom = s_cch.resolve("config/targets.xml");
    // A custom config/targets.xml marks the host target DISABLED. collect then still exits 0 but
    // leaves no upload .xml.
    String target = "<Target NAME=\"" + Hostname.getHostname() + "\" TYPE=\"host\" DISABLED=\"";
    Files.writeString(custom, "<OracleHomes><Targets>" + target + "true\"/></Targets></OracleHomes>");
    try
    {
      assertEquals(0, run("collect"));
      assertEquals(0, uploads().length);
    }
    finally
    {
      // Resetting the flag to false and reprocessing the targets lets the following tests collect
      // the host again.
      Files.writeString(custom, "<OracleHomes><Targets>" + target + "false\"/></Targets></OracleHomes>");
      TargetManager.getInstance().processTargets();
    }
  }

  @Test
  @Order(5)
  void undefinedTargetTypeIsNotCollected() throws Exception
  {
    Path discovered = s_cch.resolve("config/default/targets.xml");
    String targets = Files.readString(discovered);
    // Adds a target of a type the home does not define; collect still exits 0 and the only upload
    // starts with host_.
    Files.writeString(discovered, targets.replace("</Targets>",
        "<Target TYPE=\"no_such_type\" NAME=\"x\"/>\n</Targets>"));
    assertEquals(0, run("collect"));
    File[] xml = uploads();
    assertEquals(1, xml.length, Arrays.toString(xml));
    assertTrue(xml[0].getName().startsWith("host_"));
  }

  @Test
  @Order(6)
  void targetTypeWithDefaultCollectionButNoMetadataIsSkipped(@TempDir Path root) throws Exception
  {
    Path ccr = s_home.toPath().resolve("ccr");
    // Copies the shipped ccr tree into root. The walk visits each directory before its contents,
    // so every copy's parent already exists; the walk root maps to root/ccr itself.
    try (Stream<Path> files = Files.walk(ccr))
    {
      for (Path f : (Iterable<Path>) files::iterator)
        Files.copy(f, root.resolve("ccr").resolve(ccr.relativize(f).toString()));
    }
    // Gives test 5's no_such_type a default collection but no metadata. Under this CCR_HOME,
    // collect must skip the type, still exit 0 and produce only the host upload.
    Files.writeString(root.resolve("ccr/sysman/admin/default_collection/no_such_type.xml"),
        "<TargetCollection><CollectionItem NAME=\"c\" AGENT_MODE=\"OCM\"><MetricColl NAME=\"m\"/>"
        + "</CollectionItem></TargetCollection>");
    String ccrHome = System.getProperty("CCR_HOME");
    System.setProperty("CCR_HOME", root.resolve("ccr").toString());
    try
    {
      assertEquals(0, run("collect"));
    }
    finally
    {
      System.setProperty("CCR_HOME", ccrHome);
    }
    File[] xml = uploads();
    assertEquals(1, xml.length, Arrays.toString(xml));
    assertTrue(xml[0].getName().startsWith("host_"));
  }

  /** Run by a grid agent (on_target), the plugin's version comes from the agent's protocol.ini. */
  @Test
  @Order(7)
  void gridAgentRunTakesThePluginVersionFromProtocolIni() throws Exception
  {
    // protocol.ini under the config home's sysman/emd supplies PLUGIN_DEFAULT, and the upload must
    // report that value as METADATA_VERSION.
    Path emd = Files.createDirectories(s_cch.resolve("sysman/emd"));
    Files.writeString(emd.resolve("protocol.ini"), "OMS_VERSION=10.3.8.0.0\nPLUGIN_DEFAULT=12.1.0.5.0\n");
    // Turns on Collector's private static remote-mode flag by reflection. CCRMetadataVer's
    // m_versions is set to null before and after the run, so neither this collect nor a later one
    // starts from versions set up earlier.
    Field remote = Collector.class.getDeclaredField("OCM_GRID_AGENT_REMOTE_MODE");
    Field versions = CCRMetadataVer.class.getDeclaredField("m_versions");
    remote.setAccessible(true);
    versions.setAccessible(true);
    remote.set(null, true);
    versions.set(null, null);
    try
    {
      assertEquals(0, run("collect"));
    }
    finally
    {
      remote.set(null, false);
      versions.set(null, null);
    }
    String upload = Files.readString(uploads()[0].toPath());
    assertTrue(upload.contains("METADATA_VERSION=\"12.1.0.5.0\""), upload);
  }

  @Test
  void malformedDiscoverLstLineIsSkipped(@TempDir Path root) throws Exception
  {
    // Only the first line has four |-separated fields. The second uses spaces and the third has
    // two fields; both must be dropped, leaving host.pl filed under default, its last field.
    Path discover = Files.createDirectories(root.resolve("ccr/sysman/admin/discover"));
    Files.writeString(discover.resolve("discover.lst"),
                      "HOST|host.pl|perl|default\nHOST bad.pl perl\nHOST|bad.pl\n");
    String ccrHome = System.getProperty("CCR_HOME");
    System.setProperty("CCR_HOME", root.resolve("ccr").toString());
    try
    {
      HashMap scripts = DiscoveryEngine.getInstance().getDiscoveryScripts(
          DiscoveryEngine.DiscoveryScriptsFilter.PER_HOST);
      Vector expected = new Vector(Arrays.asList("host.pl"));
      assertEquals(1, scripts.size());
      assertEquals(expected, scripts.get("default"));
    }
    finally
    {
      System.setProperty("CCR_HOME", ccrHome);
    }
  }

  // col2_webshop has no metadata in the home: its target GUID is computed with the host
  @Test
  void uploadWriterMainConvertsCmdbData(@TempDir Path dir) throws Exception
  {
    // The source is a CMDB instance file whose type has no metadata in the home; main converts it
    // from the first path to the second.
    Path src = dir.resolve("cmdb.xml");
    Path out = dir.resolve("out.xml");
    Files.writeString(src, "<CmdbInstanceData TARGET_NAME=\"app1\" TARGET_TYPE=\"col2_webshop\""
        + " HOST_NAME=\"h1\" INSTALL_LOCATION=\"/opt/app\" ORG_ID=\"42\""
        + " COLLECTION_TIMESTAMP=\"2026-01-02 03:04:05\" TIMEZONE=\"UTC\">"
        + "<InstanceType PACKAGE=\"p\" NAME=\"app_module\" MODEL=\"m\">"
        + "<Instance><Attr NAME=\"module\">billing &amp; co</Attr></Instance>"
        + "</InstanceType></CmdbInstanceData>");
    XMLUploadWriter.main(new String[] { src.toString(), out.toString() });
    String upload = Files.readString(out);
    // The timestamp and timezone attributes are joined with a space, and the source's &amp;
    // appears as a bare & inside CDATA in the output.
    assertTrue(upload.contains("COLLECTION_TIMESTAMP=\"2026-01-02 03:04:05 UTC\""), upload);
    assertTrue(upload.contains("<TARGET_NAME>app1</TARGET_NAME>"), upload);
    assertTrue(upload.contains("CMDB_TYPE=\"app_module\""), upload);
    assertTrue(upload.contains("<module><![CDATA[billing & co]]></module>"), upload);
  }
}
