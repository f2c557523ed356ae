/*
 * Runs DaCli, EmBatchCli and several small mains each as a program in a child JVM through
 * CollectorJobsTest.java, with stdin lines fed one per read, then checks the printed text and the
 * files written to the output directory, home copy and ORACLE_HOME. setUp gives each test a fresh
 * home copy, output path and ORACLE_HOME. run keeps the child's exit value in m_exit and returns
 * what it printed.
 */
package oracle.sysman.da.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipFile;

import oracle.sysman.da.apps.CollectorJobsTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of DaCli, EmBatchCli and the small mains, each run as the program itself in a
 * child JVM whose working directory is a copy of the Diagnostic Assistant home
 * (006_da/home, with the lib/dacore.jar the build put there), with ORACLE_HOME and
 * DA_OUTPUT in a temporary directory.
 */
public class DaCliJobsTest {

    @TempDir
    Path m_tmp;
    Path m_home;
    Path m_out;
    Path m_oracleHome;
    /**
     * Exit value of the most recent run, checked after a run that is expected to fail.
     */
    int m_exit;

    @BeforeEach
    void setUp() throws IOException {
        m_home = CollectorJobsTest.copy(Path.of("006_da", "home"), m_tmp.resolve("home"));
        m_out = m_tmp.resolve("output");
        m_oracleHome = Files.createDirectories(m_tmp.resolve("oracle_home"));
    }

    /** Runs a main class (the first argument) in the home, with the given lines on its standard input. */
    String run(String stdin, String... args) throws Exception {
        // ORACLE_HOME is the only added environment variable; DA_OUTPUT comes as a system property
        // from m_out.
        m_exit = CollectorJobsTest.java(m_home, m_out, Map.of("ORACLE_HOME", m_oracleHome.toString()), stdin, args).exitValue();
        return read(m_tmp.resolve("stdout.txt"));
    }

    String read(Path p) throws IOException {
        return Files.readString(p);
    }

    @Test
    void interactiveCli() throws Exception {
        Path spool = m_out.resolve("cli_spool.txt");
        // Each line answers one prompt. The spool file should catch the host command's output, and
        // "quit" ends the session.
        String out = run("help\nset color=blue\nget color\nsave settings\nspool on " + spool
            + "\nhost echo hello-da\nsystem show_session_key\nquit\n", "oracle.sysman.da.cli.DaCli");
        assertTrue(out.contains("Found Setting: color=blue"), out);
        assertTrue(read(m_home.resolve("config/session.properties")).contains("color=blue"));
        assertTrue(read(spool).contains("hello-da"));
        assertTrue(read(m_out.resolve("da_collection.log")).contains("echo hello-da"));
        assertTrue(out.contains("The session_key: "), out);
        assertFalse(out.contains("Invalid Command Argument"), out);
    }

    @Test
    void menuCommandRecordingAndPlay() throws Exception {
        // DA_OUTPUT for every run of this test becomes home/output instead of the temporary output
        // directory.
        m_out = m_home.resolve("output");
        // One menu whose option 1 runs the command "mark". "&amp;&amp;" is the XML escape of "&&",
        // and each run appends one line to marks.txt.
        Files.writeString(m_home.resolve("menus/t.xml"), "<menus><menu><menu_name>main</menu_name>"
            + "<menu_title>T</menu_title><menu_text>\n (1) Mark\n</menu_text><menu_map>1:command:mark</menu_map>"
            + "</menu><commands><command><command_menu>mark</command_menu><command_type>OS</command_type>"
            + "<command_title>Mark</command_title><command_descr>d</command_descr>"
            + "<command_args>echo marked &amp;&amp; echo x >> marks.txt</command_args></command></commands></menus>");
        // Records one run of option 1, saves the recording as rec.xml and the history, then quits.
        // The empty lines answer "press enter" prompts.
        run("record\n\n1\n\nstop\n\nsave_recording\nrec.xml\n\nsave_history\n\nq\n",
            "oracle.sysman.da.cli.DaCli", "-menu", "menus/t.xml");
        File[] pages = m_out.resolve("spool").toFile().listFiles((d, n) -> n.startsWith("t_mark_") && n.endsWith(".html"));
        assertEquals(1, pages.length);
        assertTrue(read(pages[0].toPath()).contains("marked"));
        assertTrue(read(m_out.resolve("da_collection.log")).contains(pages[0].getName()));
        assertTrue(read(m_out.resolve("rec.xml")).contains("echo x >> marks.txt"));

        run("\n", "oracle.sysman.da.cli.DaCli", "-play", "rec.xml");
        run("", "oracle.sysman.da.common.DaRecordPlayer");
        // marks.txt lands in ORACLE_HOME. It gets three lines: one from the recorded run, one from
        // -play and one from DaRecordPlayer.
        assertEquals(3, Files.readAllLines(m_oracleHome.resolve("marks.txt")).size());
    }

    @Test
    void options() throws Exception {
        assertTrue(run("", "oracle.sysman.da.cli.DaCli", "-version").contains("Built On: "));
        assertTrue(run("", "oracle.sysman.da.cli.DaCli", "-h").contains("Usage:"));
        String out = run("", "oracle.sysman.da.cli.DaCli", "-run", "host_name");
        assertTrue(out.contains("(1) host_name - Host name (menus/host.xml)"), out);
        assertTrue(read(m_out.resolve("da_collection.log")).contains("host_name"));
        // An unknown menu name "x" still shows the menu of menus, but this run must end with exit
        // value 1.
        out = run("h\n\n1\n1\n\nq\nq\n", "oracle.sysman.da.cli.DaCli", "-start_menus", "x");
        assertTrue(out.contains("Diagnostic Assistant - menu of menus"), out);
        assertTrue(out.contains("System information"), out);
        assertEquals(1, m_exit);
        assertTrue(run("q\n", "oracle.sysman.da.cli.DaCli", "-start_menus").contains("Diagnostic Assistant Target Menus"));
        assertTrue(run("", "oracle.sysman.da.cli.DaCli", "-bogus").contains("WARNING: Invalid Command Argument"));
    }

    @Test
    void sshPasswordIsNotShown() throws Exception {
        Path props = m_home.resolve("config/da.properties");
        // With show_command_args on, command arguments are printed, so this checks that the SSH
        // password is left out.
        Files.writeString(props, read(props).replace("show_command_args=false", "show_command_args=true"));
        Files.writeString(m_home.resolve("menus/s.xml"), "<menus><menu><menu_name>main</menu_name>"
            + "<menu_title>S</menu_title><menu_text>\n (1) Remote\n</menu_text><menu_map>1:command:remote</menu_map>"
            + "</menu><commands><command><command_menu>remote</command_menu><command_type>OS</command_type>"
            + "<command_title>Remote</command_title><command_descr>d</command_descr>"
            + "<command_args>SSH secret-pw da@127.0.0.1 echo x</command_args></command></commands></menus>");
        String out = run("1\n\nq\n", "oracle.sysman.da.cli.DaCli", "-menu", "menus/s.xml");
        assertTrue(out.contains("SSH  da@127.0.0.1"), out);
        assertFalse(out.contains("secret-pw"), out);
    }

    @Test
    void systemCommands() throws Exception {
        // Runs the host menu, then walks core_admin's options. It sets and removes DA.mos_csi,
        // sets color=green, shows settings, the session key, the version and output usage, and
        // builds an upload zip.
        String out = run("start menu menus/host.xml\n1\n\nq\nstart menu menus/core_admin.xml\n"
            + "3\nDA.mos_csi\n1234\n\n3\ncolor\ngreen\n\n2\n\n4\nDA.mos_csi\n\n1\n\n5\n\n6\n\n7\n\n8\n\n9\n\nq\nquit\n",
            "oracle.sysman.da.cli.DaCli");
        String user = read(m_out.resolve("config/user.properties"));
        assertTrue(user.contains("color=green"), user);
        assertFalse(user.contains("DA.mos_csi"), user);
        assertTrue(out.contains("Removed the value for user property DA.mos_csi"), out);
        assertTrue(out.contains("KEY: color=green"), out);
        assertTrue(out.contains("The session_key: "), out);
        assertTrue(out.contains("Built On: "), out);
        assertTrue(out.contains("DA Output Usage: "), out);
        assertTrue(out.matches("(?s).*host_host_uname_\\d+\\.html.*"), out);
        // The upload zip is named DA_ followed by 12 digits and must contain the spooled host page
        // and a manifest.xml.
        File[] zips = m_out.resolve("sr_uploads").toFile().listFiles((d, n) -> n.matches("DA_\\d{12}\\.zip"));
        assertEquals(1, zips.length);
        try (ZipFile z = new ZipFile(zips[0])) {
            assertTrue(z.stream().anyMatch(e -> e.getName().contains("host_host_uname_")));
            assertTrue(z.stream().anyMatch(e -> e.getName().endsWith("manifest.xml")));
        }
    }

    @Test
    void emBatchCli() throws Exception {
        // EmBatchCli reads KEY=VALUE lines up to an empty line.
        String out = run("MODE=execute\nCOLLECTION_XML=host.xml\nCOMMAND=host_uname\n\n",
            "oracle.sysman.da.cli.EmBatchCli", "-s", "-z", "-r");
        assertTrue(out.contains("ACTION: execute FILE: host.xml COMMAND:host_uname\nRESULTS:"), out);
        File[] zips = m_out.toFile().listFiles((d, n) -> n.startsWith("host_host_uname_") && n.endsWith(".zip"));
        assertEquals(1, zips.length);
        try (ZipFile z = new ZipFile(zips[0])) {
            assertTrue(z.stream().anyMatch(e -> e.getName().contains("spool/host_host_uname_")));
        }
        // After this run no spool directory remains in the output; its page is only inside the
        // zip.
        assertFalse(m_out.resolve("spool").toFile().exists());

        out = run("MODE=validate\nCOLLECTION_XML=host.xml\nCOMMAND=host_uname\n\n", "oracle.sysman.da.cli.EmBatchCli", "-s");
        assertTrue(out.contains("RESULTS: true"), out);
        // An unknown command name must be reported, not fail silently.
        out = run("MODE=execute\nCOLLECTION_XML=host.xml\nCOMMAND=nosuch\n\n", "oracle.sysman.da.cli.EmBatchCli", "-s");
        assertTrue(out.contains("Could not read command: nosuch"), out);
    }

    @Test
    void smallMains() throws Exception {
        assertTrue(run("", "oracle.sysman.da.model.ErrorObj").contains("DA_SQL-00001:  SQL error"));
        assertTrue(run("", "oracle.sysman.da.model.EmSwbUtils").contains("Highest Supported Match: exadata.xml"));
        // One directory whose path matches ".*metadata.*", so ZipUtils reports an array of size 1.
        Files.createDirectories(m_tmp.resolve("adr/diag/metadata"));
        String out = run("", "oracle.sysman.da.utils.ZipUtils", m_tmp.resolve("adr").toString(), ".*metadata.*");
        assertTrue(out.contains("array size: 1"), out);
    }
}
