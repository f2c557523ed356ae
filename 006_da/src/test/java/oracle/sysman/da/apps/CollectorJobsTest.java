/*
 * Runs menu commands of each collector type (Rda, Adr, File, Sqlplus, Sql, Ocm, Wls, OS) in a
 * child JVM and checks the text it prints. runApp puts this class's name and the type in front of
 * the command arguments, and run hands them to java(), which starts LineFeed with them. LineFeed
 * calls main here in the child, and main prints each result under a "=== argument" header into
 * stdout.txt, which the test then reads. setUp fills m_home and ORACLE_HOME in m_env before a test
 * adds its own variables and tools, so tool() works only after setUp. DaCliJobsTest and
 * MosJobsTest also use the static copy and java.
 */
package oracle.sysman.da.apps;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import oracle.sysman.da.cli.LineFeed;
import oracle.sysman.da.common.ExecutionEngine;
import oracle.sysman.da.security.DaSSH;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A menu command of each collector type, run by ExecutionEngine.runApp in a child JVM
 * whose working directory is a copy of the Diagnostic Assistant home (so the collector
 * class comes from its config/da.properties collector.<type>), with the stand-in tools
 * of stubs/ and the homes in a temporary directory.
 */
public class CollectorJobsTest {

    /**
     * JUnit makes a new temporary directory for every test, so the home copy, output, ORACLE_HOME
     * and stdout.txt are never shared between tests.
     */
    @TempDir
    Path m_tmp;
    Path m_home;
    Path m_out;
    /**
     * Variables added to the child's environment; setUp puts ORACLE_HOME here, and tests add more
     * before calling runApp.
     */
    Map<String, String> m_env = new HashMap<>();

    /** Child JVM: runs each argument after the first as command_args of that command_type. */
    public static void main(String[] args) {
        ExecutionEngine ee = new ExecutionEngine();
        // Starts at 1 because args[0] is the command_type that every command of this run shares.
        for (int i = 1; i < args.length; i++) {
            Hashtable h = new Hashtable();
            h.put("command_type", args[0]);
            h.put("command_args", args[i]);
            h.put("command_menu", "col_test");
            h.put("command_title", args[i]);
            // "OS" commands go through runCommand and every other type through runApp. The "===
            // arg" header lets the tests find each answer, for example "=== version\n1.0.0".
            System.out.println("=== " + args[i] + "\n" + ("OS".equals(args[0]) ? ee.runCommand(h, "test.xml") : ee.runApp(h, "test.xml")));
        }
        // Ends the child JVM with status 0 after the last command, so the parent's wait in java()
        // does not depend on anything the commands leave running.
        System.exit(0);
    }

    @BeforeEach
    void setUp() throws IOException {
        // The relative path resolves against the working directory, so the tests must run from the
        // directory that holds 006_da and stubs.
        m_home = copy(Path.of("006_da", "home"), m_tmp.resolve("home"));
        m_out = m_tmp.resolve("output");
        // createDirectories returns oh/bin, and its parent oh becomes ORACLE_HOME. bin already
        // exists, so tool() can copy into it.
        m_env.put("ORACLE_HOME", Files.createDirectories(m_tmp.resolve("oh/bin")).getParent().toString());
    }

    /** Copies a tree, keeping each file's executable bit (the DA home's scripts, the stand-ins). */
    public static Path copy(Path src, Path dest) throws IOException {
        // Files.walk lists a directory before its contents, and Files.copy of a directory creates
        // an empty one, so each file's parent exists when it is copied. The walk starts with src
        // itself, which maps to dest, so dest must not exist yet, or Files.copy throws.
        try (Stream<Path> files = Files.walk(src)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path d = dest.resolve(src.relativize(p).toString());
                Files.copy(p, d);
                // Files.copy without COPY_ATTRIBUTES does not carry the mode over, so the
                // executable bit is set from the source file.
                d.toFile().setExecutable(p.toFile().canExecute());
            }
        }
        return dest;
    }

    /**
     * Runs a main class (the first argument) in a child JVM whose working directory is home, with
     * DA_OUTPUT=out, env added to the environment and stdin handed over a line a read (LineFeed).
     * Returns the ended process; what it printed is in stdout.txt beside home.
     */
    public static Process java(Path home, Path out, Map<String, String> env, String stdin, String... args) throws Exception {
        // Uses the java of the running JRE and the same class path. user.home becomes a "user"
        // directory beside home, so the child never reads the real home's files. LineFeed is the
        // main class, and the first element of args is the class it starts.
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "-DDA_OUTPUT=" + out,
            "-Duser.home=" + home.resolveSibling("user"), LineFeed.class.getName()));
        cmd.addAll(List.of(args));
        // stderr is merged into stdout, so error messages land in stdout.txt too.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(home.toFile()).redirectErrorStream(true);
        pb.environment().putAll(env);
        // Redirecting to a file truncates it, so stdout.txt holds only this run's output.
        pb.redirectOutput(home.resolveSibling("stdout.txt").toFile());
        Process p = pb.start();
        // Closing the stream after the last line gives the child end of input, so a prompt that
        // reads past the given lines gets EOF instead of blocking.
        try (OutputStream in = p.getOutputStream()) {
            in.write(stdin.getBytes());
        }
        // A child that has not ended within 120 seconds fails the test.
        assertTrue(p.waitFor(120, TimeUnit.SECONDS), "program did not end");
        return p;
    }

    String run(String... args) throws Exception {
        // stdout.txt is m_tmp/stdout.txt because m_home is m_tmp/home.
        java(m_home, m_out, m_env, "", args);
        return Files.readString(m_tmp.resolve("stdout.txt"));
    }

    String runApp(String type, String... commandArgs) throws Exception {
        // The child's args become [this class, type, commandArgs...], which is the layout main
        // expects.
        List<String> args = new ArrayList<>(List.of(getClass().getName(), type));
        args.addAll(List.of(commandArgs));
        return run(args.toArray(new String[0]));
    }

    void tool(String name) throws IOException {
        // Copies stubs/bin/<name> into ORACLE_HOME/bin. It throws if the tool is already there, so
        // each tool can be added once per test.
        Path t = Files.copy(Path.of("stubs", "bin", name), Path.of(m_env.get("ORACLE_HOME"), "bin", name));
        t.toFile().setExecutable(true);
    }

    @Test
    void rdaCollectsIntoOutputAndLogsIt() throws Exception {
        m_env.put("RDA_HOME", copy(Path.of("stubs", "rda"), m_tmp.resolve("rda")).toString());
        // The fourth argument is one command string with several key=value settings, and "summary"
        // lists what was collected.
        String out = runApp("Rda", "version", "validate", "run_module=OS",
            "run_module=OS file_output=OS_OS.txt view_existing_output=true", "summary");
        assertTrue(out.contains("=== version\n1.0.0"), out);
        assertTrue(out.contains("=== validate\ntrue"), out);
        assertTrue(out.contains("DA_DIR_COLLECTED=" + m_out.resolve("rda/OS/output")), out);
        assertTrue(out.contains("Operating system: uname -a, uptime, df -k\n====="), out);
        assertTrue(out.contains("OS   OS_OS.txt"), out);
        // The collector must log the collection into da_collection.log under DA_OUTPUT, with the
        // same directory it reported.
        assertTrue(Files.readString(m_out.resolve("da_collection.log")).contains("rda, DIR=" + m_out.resolve("rda/OS/output")));
    }

    @Test
    void adrShowsHomesAndIncidents() throws Exception {
        tool("adrci");
        Path base = m_tmp.resolve("adr");
        // ADR base with one home, diag/rdbms/db1/db1, and one incident directory, incdir_7.
        Files.createDirectories(base.resolve("diag/rdbms/db1/db1/metadata"));
        Files.createDirectories(base.resolve("diag/rdbms/db1/db1/incident/incdir_7"));
        // adrci_dir.mif under ORACLE_HOME/log/diag holds the base path on one line.
        Files.writeString(Files.createDirectories(Path.of(m_env.get("ORACLE_HOME"), "log/diag")).resolve("adrci_dir.mif"), base + "\n");
        m_env.put("PRODUCT_FAMILY", "3");
        String out = runApp("Adr", "version", "validate", "summary", "show incident");
        assertTrue(out.contains("=== version\n1.0.0.0.0"), out);
        assertTrue(out.contains("=== validate\ntrue"), out);
        assertTrue(out.contains("ADR Homes:\ndiag/rdbms/db1/db1"), out);
        // The incident id 7 comes from the directory name incdir_7.
        assertTrue(out.contains("ADR Home = " + base + "/diag/rdbms/db1/db1:\nINCIDENT_ID   CREATE_TIME\n7 "), out);
    }

    @Test
    void fileCollectsACopy() throws Exception {
        Path log = Files.writeString(m_tmp.resolve("app.log"), "line 1\n");
        // The glob app*.log matches only app.log, which is collected as m_out/file/app.log.
        String out = runApp("File", "validate", m_tmp.resolve("app*.log").toString(), "summary");
        assertTrue(out.contains("DA_FILE_COLLECTED=" + m_out.resolve("file/app.log")), out);
        assertTrue(out.contains("  app.log"), out);
        // The log line pairs the collected copy with file_000 and the original path.
        assertTrue(Files.readString(m_out.resolve("da_collection.log")).contains("file, FILE=" + m_out.resolve("file/app.log") + ", file_000, " + log));
    }

    @Test
    void sqlplusAndSqlSpoolTheirOutput() throws Exception {
        tool("sqlplus");
        Path script = Files.writeString(m_tmp.resolve("check.sql"), "prompt from the script\n");
        assertTrue(runApp("Sqlplus", "version").contains("=== version\n1.0.0.0.0"));
        String out = runApp("Sqlplus", "prompt hello\nselect 1 from dual;");
        // The stub tool echoes the prompt and reports the select as not run; the spool file is
        // then reported under m_out/sqlplus.
        assertTrue(out.contains("hello\nstand-in: no database here, statement not run: select 1 from dual;\n\nDA_FILE_COLLECTED=" + m_out.resolve("sqlplus")), out);
        assertTrue(runApp("Sql", script.toString()).contains("from the script\n\nDA_FILE_COLLECTED="));
    }

    /** emCCR runs for the collector's home: its scheduler's state, its collector refused at the licence check. */
    @Test
    void ocmRunsTheCollectorLauncherForItsHome() throws Exception {
        Path ccr = copy(Path.of("001_collector", "home", "ccr"), Files.createDirectories(m_tmp.resolve("col")).resolve("ccr"));
        // The test JVM's own pid is written as the scheduler's pid; that process is alive, so
        // status must report the scheduler as running.
        long pid = ProcessHandle.current().pid();
        Files.writeString(Files.createDirectories(ccr.resolve("state")).resolve("scheduler.pid"), pid + "\n");
        m_env.put("CCR_HOME", ccr.toString());
        m_env.put("CCR_CLASSPATH", System.getProperty("java.class.path"));
        String out = runApp("Ocm", "validate", "status", "collect");
        assertTrue(out.contains("=== validate\ntrue"), out);
        assertTrue(out.contains("OCM - collector scheduler is running (pid " + pid + ")."), out);
        assertTrue(out.contains("The License Agreement has not been accepted."), out);
        // Running the collector must not create a ccr directory under ORACLE_HOME.
        assertFalse(Files.exists(Path.of(m_env.get("ORACLE_HOME"), "ccr")));
    }

    void wlsDomain() throws IOException {
        Path mw = m_tmp.resolve("mw");
        Files.writeString(Files.createDirectories(mw.resolve("user_projects/domains/base_domain/config")).resolve("config.xml"),
            "<domain><name>base_domain</name><domain-version>10.3.6.0</domain-version>"
            + "<server><name>AdminServer</name><listen-port>7001</listen-port></server></domain>");
        Files.writeString(mw.resolve("registry.xml"), "<registry><host home=\"" + mw + "\"/></registry>");
        m_env.put("PRODUCT_FAMILY", "2");
        m_env.put("MW_HOME", mw.toString());
        m_env.put("WL_HOME", Files.createDirectories(mw.resolve("wlserver")).toString());
    }

    @Test
    void wlsRunsAScriptOffline() throws Exception {
        wlsDomain();
        // "wls_cmds" and the script lines after it form one command argument, separated by
        // newlines.
        String out = runApp("Wls", "wls_cmds\nprint version\nout=ls()", "summary");
        assertTrue(out.contains("WLS domain version 10.3.6.0\n") && out.contains("dr--   AdminServer"), out);
        // The registry is shown in XmlViewer's layout: the element name, then the child one indent
        // deeper with its attribute as name="value".
        assertTrue(out.contains("registry\n  host home=\"" + m_tmp.resolve("mw") + "\""), out);
    }

    @Test
    void wlsMainRunsItsArguments() throws Exception {
        wlsDomain();
        // Calls WlsApplicationImpl's own main through LineFeed instead of going through
        // ExecutionEngine.
        String out = run("oracle.sysman.da.apps.WlsApplicationImpl", "-wls_find", "port");
        assertTrue(out.contains("/AdminServer") && out.contains("listen-port"), out);
    }

    /** An SSH server on 127.0.0.1 that lets da/pw run commands on this machine. */
    static SshServer sshd(int port) throws IOException {
        // With port 0 the server binds a free port, and getPort() returns it once start() has run.
        // Commands run as local processes of this machine.
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, pw, session) -> "da".equals(user) && "pw".equals(pw));
        sshd.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        sshd.start();
        return sshd;
    }

    /** DaSSH's main, and the same run once the user's known_hosts keeps another key for the host. */
    @Test
    void daSshMainPrintsTheOutput() throws Exception {
        // A free port, so this test does not depend on port 22.
        SshServer sshd = sshd(0);
        String[] args = {"-l", "da", "-pw", "pw", "-h", "127.0.0.1", "-p", "" + sshd.getPort(), "-c", "echo", "fast-output"};
        PrintStream stdout = System.out;
        PrintStream stderr = System.err;
        String home = System.getProperty("user.home");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream changed = new ByteArrayOutputStream();
        try {
            // DaSSH reads known_hosts under user.home. Pointing it at the empty temporary
            // directory makes the first run see the host as new.
            System.setProperty("user.home", m_tmp.toString());
            System.setOut(new PrintStream(out, true));
            DaSSH.main(args);
            // A second provider generates its own key pair, so the public key written to
            // known_hosts differs from the server's.
            KeyPair other = new SimpleGeneratorHostKeyProvider().loadKeys(null).iterator().next();
            Files.writeString(Files.createDirectories(m_tmp.resolve(".ssh")).resolve("known_hosts"),
                "[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(other.getPublic()) + "\n");
            System.setOut(new PrintStream(changed, true));
            System.setErr(new PrintStream(changed, true));
            // The second run must refuse the connection because the stored key does not match, so
            // "fast-output" may not appear.
            DaSSH.main(args);
        } finally {
            System.setOut(stdout);
            System.setErr(stderr);
            System.setProperty("user.home", home);
            sshd.stop(true);
        }
        assertTrue(out.toString().contains("--- Run Completed Method 1---\n\nfast-output\n"), out.toString());
        assertTrue(changed.toString().contains("HostKey has been changed") && !changed.toString().contains("fast-output"),
            changed.toString());
    }

    /** SSH commands of the menus go to port 22: the test needs to listen there. */
    @Test
    void osSshCommandRunsOnTheHost() throws Exception {
        SshServer sshd;
        try {
            // The menus' SSH commands take no port, so the server has to listen on 22.
            sshd = sshd(22);
        } catch (IOException e) {
            // assumeTrue(false) throws and marks the test skipped. The return after it keeps sshd
            // definitely assigned for the code below.
            assumeTrue(false, "port 22 of 127.0.0.1 can not be used: " + e);
            return;
        }
        try {
            // The second command fails on the remote side. It must not be reported as a connection
            // problem.
            String out = runApp("OS", "SSH pw da@127.0.0.1 echo remote-output", "SSH pw da@127.0.0.1 ls /nonexistent-dir");
            assertTrue(out.contains("# Processing command on: 127.0.0.1\n####################################################\nremote-output"), out);
            assertFalse(out.contains("ERROR: Problem connection"), out);
        } finally {
            sshd.stop(true);
        }
    }
}
