/*
 * Runs DaCli's support jobs in a child JVM through CollectorJobsTest.java against a SupportServer
 * on a free port of 127.0.0.1. setUp starts the server with one account and a data directory, then
 * writes user.properties into the output directory with the server's actual port, so each test
 * needs the server running before its properties are written. Tests feed the password as the first
 * stdin line and check both the printed text and the files the server stored under m_data. The
 * server is stopped after every test.
 */
package oracle.sysman.da.mos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import mosstub.SupportServer;

import oracle.sysman.da.apps.CollectorJobsTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * DaCli's My Oracle Support jobs (-draft_sr, -upload, -mos_menus and the System commands
 * upload and mos_download), run as the program in a child JVM in a copy of the DA home,
 * against the support server stand-in that the test starts on 127.0.0.1; mos.url and
 * the credentials are user properties of the temporary output directory.
 */
public class MosJobsTest {

    @TempDir
    Path m_tmp;
    Path m_home;
    Path m_out;
    Path m_data;
    HttpServer m_server;

    @BeforeEach
    void setUp() throws Exception {
        m_home = CollectorJobsTest.copy(Path.of("006_da", "home"), m_tmp.resolve("home"));
        m_out = m_tmp.resolve("output");
        m_data = Files.createDirectories(m_tmp.resolve("mos"));
        // Port 0 binds a free port. The data directory holds the server's sr and notes trees,
        // which the tests fill and inspect.
        m_server = SupportServer.start(0, "joe@example.com", "secret", m_data.toFile());
        userProperties("secret");
    }

    @AfterEach
    void stopServer() {
        // A delay of 0 stops the server at once, freeing the port for the next test.
        m_server.stop(0);
    }

    void userProperties(String password) throws Exception {
        Files.createDirectories(m_out.resolve("config"));
        // The child finds this file because DA_OUTPUT is m_out. mos.url carries the port the
        // server actually bound.
        Files.writeString(m_out.resolve("config/user.properties"),
            "mos.url=http://127.0.0.1:" + m_server.getAddress().getPort() + "\nDA.mos_userid=joe@example.com\n"
            + "DA.mos_password=" + password + "\nDA.mos_csi=12345678\n");
    }

    /** Runs DaCli with the arguments and the stdin lines, in the home. */
    String daCli(String stdin, String... args) throws Exception {
        List<String> cmd = new java.util.ArrayList<>(List.of("oracle.sysman.da.cli.DaCli"));
        cmd.addAll(List.of(args));
        CollectorJobsTest.java(m_home, m_out, Map.of("ORACLE_HOME", Files.createDirectories(m_tmp.resolve("oracle_home")).toString()),
            stdin, cmd.toArray(new String[0]));
        return Files.readString(m_tmp.resolve("stdout.txt"));
    }

    @Test
    void draftSr() throws Exception {
        // The arguments after -draft_sr become the description, "disk full". The first SR of a
        // fresh server is 3-0000000001.
        String out = daCli("secret\n", "-draft_sr", "disk", "full");
        assertTrue(out.contains("Created SR: 3-0000000001"), out);
        assertTrue(Files.readString(m_data.resolve("sr/3-0000000001/draft.properties"))
            .contains("description=disk full"));
    }

    @Test
    void uploadFileAndDefaultPackage() throws Exception {
        // The SR directory is created first, so uploads to 3-0000000007 land in it.
        Path sr = Files.createDirectories(m_data.resolve("sr/3-0000000007"));
        Path log = Files.writeString(m_tmp.resolve("alert.log"), "ORA-600");
        String out = daCli("secret\n", "-upload", "3-0000000007", log.toString());
        assertTrue(out.contains("SUCCESS: Uploaded alert.log"), out);
        assertEquals("ORA-600", Files.readString(sr.resolve("alert.log")));
        // Uploading the same file to the same SR a second time, through the system command, must
        // produce a warning.
        out = daCli("system upload srNumber=3-0000000007 uploadFile=" + log + "\nquit\n");
        assertTrue(out.contains("WARNING: FUP-FC-04"), out);

        // A spool page named with the current minute (yyyyMMddHHmm), which the "default" upload
        // package must include in its zip.
        String spool = "host_1_" + new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) + ".html";
        Files.createDirectories(m_out.resolve("spool"));
        Files.writeString(m_out.resolve("spool/" + spool), "<html/>");
        out = daCli("secret\n", "-upload", "3-0000000007", "default");
        assertTrue(out.contains("SUCCESS: Uploaded DA_3_0000000007_"), out);
        File[] zips = sr.toFile().listFiles((d, n) -> n.startsWith("DA_3_0000000007_"));
        try (ZipFile z = new ZipFile(zips[0])) {
            assertTrue(z.stream().anyMatch(e -> e.getName().endsWith(spool)));
        }
    }

    @Test
    void mosMenusAndDownload() throws Exception {
        Files.createDirectories(m_data.resolve("notes/100.1"));
        // The note page links two attachments, DAMENU and README, which the server serves from
        // notes/100.1.
        Files.writeString(m_data.resolve("notes/100.1.html"),
            "<a href=\"/CSP/main/article?cmd=show&type=ATT&id=100.1:DAMENU\">x.xml</a>\n"
            + "<a href=\"/CSP/main/article?cmd=show&type=ATT&id=100.1:README\">readme.txt</a>\n");
        Files.copy(m_home.resolve("menus/host.xml"), m_data.resolve("notes/100.1/DAMENU"));
        Files.writeString(m_data.resolve("notes/100.1/README"), "read me");

        // The downloaded DAMENU is a copy of host.xml, so its "Host Commands" menu must show; "q"
        // leaves it.
        String out = daCli("secret\nq\n", "-mos_menus", "100.1");
        assertTrue(out.contains("SUCCESS: Downloaded and running DA menu"), out);
        assertTrue(out.contains("Host Commands"), out);
        daCli("system mos_download note_id=100.1 options=all_attachments\nquit\n");
        assertEquals("read me", Files.readString(m_out.resolve("downloads/readme.txt")));

        // A DAZIP attachment holding install.sh; options=inst_package must run it and print its
        // echo.
        try (ZipOutputStream z = new ZipOutputStream(Files.newOutputStream(m_data.resolve("notes/100.1/DAZIP")))) {
            z.putNextEntry(new ZipEntry("install.sh"));
            z.write("echo installed-ok\n".getBytes());
        }
        out = daCli("system mos_download note_id=100.1 options=inst_package\nquit\n");
        assertTrue(out.contains("installed-ok"), out);
    }

    @Test
    void wrongPasswordIsLoginFailure() throws Exception {
        // The stored password and the typed one are both wrong while the server still expects
        // "secret". Login must fail and no sr directory may be created.
        userProperties("wrong");
        String out = daCli("wrong\n", "-draft_sr", "disk", "full");
        assertTrue(out.contains("ERROR: Login Failure to Oracle Support (MOS)."), out);
        assertFalse(Files.exists(m_data.resolve("sr")));
    }
}
