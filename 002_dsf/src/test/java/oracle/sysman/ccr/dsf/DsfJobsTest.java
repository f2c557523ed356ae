/*
 * Runs Dsf sessions against an inventory, homes and a user home built under a JUnit temporary
 * directory, steering Dsf through system properties. setUp saves and overrides CCR_HOME, user.home
 * and user.name once, and tearDown puts every changed property back. Each test points
 * oracle.installer.invPtrLoc at its own pointer file through inventory(). The first test checks
 * which homes are listed and how DsfTargetHome sorts them into not set up, disconnected, anonymous
 * and unknown. The second checks the placeholder source when there is no inventory, and a
 * non-operational session when the inventory is unreadable.
 */
package oracle.sysman.ccr.dsf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DSF jobs on a temporary inventory, homes and user home; the helper scripts are the install
 * tree's (001_collector/home/ccr/bin).
 */
class DsfJobsTest
{
  /**
   * These are all the properties the tests change, and tearDown restores or clears each one,
   * including oracle.installer.invPtrLoc.
   */
  private static final String[] KEYS = { "CCR_HOME", "user.home", "user.name", "oracle.installer.invPtrLoc" };
  private static final Properties s_saved = new Properties();

  @TempDir
  static Path s_tmp;

  @BeforeAll
  static void setUp() throws IOException
  {
    // Only properties that are set get saved, so tearDown can tell a previous value from an absent
    // one and clears the absent ones.
    for (int i = 0; i < KEYS.length; i++)
      if (System.getProperty(KEYS[i]) != null)
        s_saved.setProperty(KEYS[i], System.getProperty(KEYS[i]));
    // When basedir is set it is taken as the project root; otherwise the working directory is
    // used.
    System.setProperty("CCR_HOME", new File(System.getProperty("basedir", "."), "001_collector/home/ccr").getAbsolutePath());
    System.setProperty("user.home", s_tmp.resolve("user").toString());
    System.setProperty("user.name", "ocmtest");
    Files.createDirectories(s_tmp.resolve("user"));
  }

  @AfterAll
  static void tearDown()
  {
    for (int i = 0; i < KEYS.length; i++)
      if (s_saved.getProperty(KEYS[i]) == null)
        System.clearProperty(KEYS[i]);
      else
        System.setProperty(KEYS[i], s_saved.getProperty(KEYS[i]));
  }

  private static void write(Path file, String text) throws IOException
  {
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes());
  }

  /** Points the installer stand-in at an inventory holding the given home lines. */
  private static Path inventory(String name, String homes) throws IOException
  {
    Path inv = s_tmp.resolve(name);
    // The pointer file's inventory_loc line names the directory that holds
    // ContentsXML/inventory.properties.
    write(inv.resolve("ContentsXML/inventory.properties"), homes);
    write(s_tmp.resolve(name + ".loc"), "inventory_loc=" + inv + "\n");
    System.setProperty("oracle.installer.invPtrLoc", s_tmp.resolve(name + ".loc").toString());
    return inv;
  }

  /** A home whose collector is installed (emCCR.jar), with its ccr dir as config home if bConfigured. */
  private static Path home(String name, boolean bInstalled, boolean bConfigured) throws IOException
  {
    Path h = s_tmp.resolve("homes").resolve(name);
    Files.createDirectories(h);
    if (bInstalled)
      write(h.resolve("ccr/lib/emCCR.jar"), "");
    // A configured home gets ccr/config/default, ccr/state and ccr/log, and its ccr directory is
    // expected to become the collector's config home. Without these directories, an installed home
    // is expected to count as unknown.
    if (bConfigured)
      for (String d : new String[] { "config/default", "state", "log" })
        Files.createDirectories(h.resolve("ccr").resolve(d));
    return h;
  }

  private static List names(List homesOrCollectors)
  {
    List names = new ArrayList();
    for (Iterator it = homesOrCollectors.iterator(); it.hasNext();)
    {
      Object o = it.next();
      // Every element must be an OCMCollector or a DsfTargetHome; anything else fails the cast.
      names.add(o instanceof OCMCollector ? ((OCMCollector) o).getName() : ((DsfTargetHome) o).getName());
    }
    // Sorting makes the assertions independent of the order in which Dsf returns homes.
    java.util.Collections.sort(names);
    return names;
  }

  @Test
  void listsOwnedCollectorHomesAndClassifiesThem() throws Exception
  {
    home("ok", true, true);
    write(home("disc", true, true).resolve("ccr/config/default/collector.properties"), "ccr.disconnected=true\n");
    write(home("anon", true, true).resolve("ccr/config/default/ccr.properties"), "ccr.registration_mode=anon\n");
    home("unknown", true, false);
    home("notsetup", false, false);
    home("db", true, true);
    StringBuffer lines = new StringBuffer();
    String[] names = { "ok", "disc", "anon", "unknown", "notsetup", "db" };
    // Each home i yields four keys, e.g. home.0.name=ok, home.0.location=<tmp>/homes/ok,
    // home.0.comps=oracle.server,oracle.sysman.ccr and home.0.toplevel=oracle.server. Only db gets
    // oracle.server alone in comps.
    for (int i = 0; i < names.length; i++)
      lines.append("home." + i + ".name=" + names[i] + "\nhome." + i + ".location=" + s_tmp.resolve("homes/" + names[i])
          + "\nhome." + i + ".comps=oracle.server" + (names[i].equals("db") ? "" : ",oracle.sysman.ccr")
          + "\nhome." + i + ".toplevel=oracle.server\n");
    Path inv = inventory("inv", lines.toString());

    Dsf dsf = Dsf.beginSession();
    assertTrue(dsf.isOperational());
    assertFalse(dsf.inputSourcesIDIsPlaceholder());
    assertEquals(inv.toString(), dsf.getInputSourcesID());
    List homes = dsf.getOwnedTargetHomesWithOCMComponent();
    // db is missing because its comps lack oracle.sysman.ccr, while notsetup is still listed
    // although it has no emCCR.jar.
    assertEquals(Arrays.asList("anon", "disc", "notsetup", "ok", "unknown"), names(homes));

    // Each of the four problem homes falls into exactly one category, and ok falls into none.
    assertEquals(Arrays.asList("notsetup"), names(DsfTargetHome.getTargetHomesNotSetup(homes)));
    assertEquals(Arrays.asList("disc"), names(DsfTargetHome.getDisconnectedCollectors(homes)));
    assertEquals(Arrays.asList("anon"), names(DsfTargetHome.getUnauthenticatedCollectors(homes)));
    assertEquals(Arrays.asList("unknown"), names(DsfTargetHome.getTargetHomesWithUnknownCollectors(homes)));
    DsfTargetHome ok = DsfTargetHome.getDsfTargetHome(s_tmp.resolve("homes/ok").toString(), homes);
    assertTrue(ok.isComponentOfThisName("oracle.sysman.ccr"));
    assertEquals(ok.getLocation() + File.separator + "ccr",
        ((OCMCollector) ok.getCollectors().get(0)).getConfigHome());
    dsf.endSession();
  }

  @Test
  void noInventoryGivesPlaceholderAndBadInventoryIsNotOperational() throws Exception
  {
    // The pointer names a file that is never created, so there is no inventory.
    System.setProperty("oracle.installer.invPtrLoc", s_tmp.resolve("missing.loc").toString());
    Dsf none = Dsf.beginSession();
    assertTrue(none.isOperational());
    assertTrue(none.inputSourcesIDIsPlaceholder());
    // Without an inventory, the session's ID is the placeholder ID itself.
    assertEquals(none.getDefaultPlaceholderInputSourceID(), none.getInputSourcesID());
    assertTrue(none.getOwnedTargetHomesWithOCMComponent().isEmpty());

    inventory("bad", "home.0.location=\\u12\n");
    assertFalse(Dsf.beginSession().isOperational());
  }
}
