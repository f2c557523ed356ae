/*
 * Tests Rda2Jsch end to end by starting it in a separate JVM, writing a whole script of requests
 * to its standard input and then checking the files it leaves behind. One Apache SSHD server is
 * shared by all tests: it starts once before them on a free port and stops after them, and
 * `defaults` holds the connection request for that port. Each test gets a fresh temporary folder,
 * which is also the child's user.home and holds its merged output. wrk and result pair each
 * request's work file <name>.tmp with the result file <name>.txt that the test reads.
 */
package oracle.sysman.da.rda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs Rda2Jsch as RDA does, with requests on its standard input, against an SSH server on
 * 127.0.0.1 that runs commands and shells with /bin/sh and serves SFTP from the local disk. Its
 * receive window is small, so a long EXEC body waits for the command to read it; its shell shows
 * one prompt, as it starts.
 */
class Rda2JschTest {
	private static SshServer sshd;
	/**
	 * Built only after the server has started, because the port is not known until then; it ends
	 * with /DEFAULT so these settings carry over to later requests.
	 */
	private static String defaults;

	/**
	 * JUnit gives each test method its own folder, so known_hosts, work files and results never
	 * leak between tests.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void startServer() throws Exception {
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		// Any user name is accepted; only the password is checked.
		sshd.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
		sshd.setCommandFactory((channel, cmd) -> new ProcessShellFactory(cmd, "/bin/sh", "-c", cmd).createShell(channel));
		sshd.setShellFactory(new ProcessShellFactory("sh", "/bin/sh", "-c", "printf '$ '; exec /bin/sh"));
		// With a 1024-byte window, the 3400-byte EXEC body in
		// execSendsTheBodyAndReportsAllOutputAndTheExitStatus (200 lines of 17 bytes) cannot all
		// be sent before cat starts reading.
		CoreModuleProperties.WINDOW_SIZE.set(sshd, 1024L);
		sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
		sshd.start();
		defaults = "HST='127.0.0.1'\nPRT='" + sshd.getPort() + "'\nUSR='rda'\nPWD='secret'\n/DEFAULT\n";
	}

	@AfterAll
	static void stopServer() throws Exception {
		sshd.stop(true);
	}

	/** Feeds the requests to Rda2Jsch in its own JVM and waits for it to end. */
	private int run(String requests) throws Exception {
		// Uses the test's own java binary and class path, so the child finds Rda2Jsch and the SSH
		// libraries.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Setting user.home to the temp folder makes the child's known_hosts lookup use dir/.ssh;
		// output goes to a file, so the child never blocks on a full pipe.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Duser.home=" + dir,
				"oracle.sysman.da.rda.Rda2Jsch").redirectErrorStream(true)
				.redirectOutput(dir.resolve("stdout").toFile()).start();
		// Closing the stream after the write gives the child end of input once the script has been
		// sent.
		try (OutputStream in = p.getOutputStream()) {
			in.write(requests.getBytes());
		}
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "Rda2Jsch did not end");
		return p.exitValue();
	}

	private String wrk(String name) {
		return "WRK='" + dir.resolve(name + ".tmp") + "'\n";
	}

	private String result(String name) throws Exception {
		return Files.readString(dir.resolve(name + ".txt"));
	}

	@Test
	void testConnectsOrReportsTheLoginError() throws Exception {
		int closed;
		// Binds a free port and releases it at once, so nothing should be listening there when
		// /TEST tries it.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		// after the port changes, the open session is not reused
		assertEquals(0, run(wrk("d") + defaults
				+ wrk("bad") + "PWD='wrong'\n/TEST\n" + wrk("good") + "/TEST\n"
				+ wrk("p") + "PRT='" + closed + "'\n/DEFAULT\n" + wrk("moved") + "/TEST\n/QUIT\n"));
		assertTrue(result("bad").startsWith("Error: "), result("bad"));
		// Expects the wrong password to affect only the /TEST it precedes, while the /DEFAULT
		// values stay in force.
		assertEquals("OK Connect\n", result("good"));
		assertTrue(result("moved").startsWith("Error: "), result("moved"));
	}

	@Test
	void refusesAServerWhoseKeyDiffersFromKnownHosts() throws Exception {
		// A second provider generates its own key pair, which differs from the server's.
		KeyPair other = new SimpleGeneratorHostKeyProvider().loadKeys(null).iterator().next();
		// Uses the [host]:port form that OpenSSH known_hosts expects for a port other than 22.
		Files.writeString(Files.createDirectories(dir.resolve(".ssh")).resolve("known_hosts"),
				"[127.0.0.1]:" + sshd.getPort() + " " + PublicKeyEntry.toString(other.getPublic()) + "\n");
		run(wrk("d") + defaults + wrk("t") + "/TEST\n/QUIT\n");
		assertTrue(result("t").startsWith("Error: HostKey has been changed"), result("t"));
	}

	@Test
	void execSendsTheBodyAndReportsAllOutputAndTheExitStatus() throws Exception {
		String err = "ERR='" + dir.resolve("e.sta") + "'\nSTA='1'\n";
		String body = "line of the body\n".repeat(200);
		// sleep 1 lets "early" be printed before cat reads the body, so the expected output is
		// "early" followed by the body.
		run(wrk("d") + defaults + wrk("x") + "CMD='echo early; sleep 1; cat'\n#EXEC\n" + body + "/\n"
				+ wrk("y") + err + "CMD='exit 3'\n#EXEC\n/\n/QUIT\n");
		assertEquals("early\n" + body, result("x"));
		// The work file is expected to be gone once the result exists.
		assertFalse(dir.resolve("x.tmp").toFile().exists());
		assertEquals("Exit:3\n", Files.readString(dir.resolve("e.sta")));
	}

	@Test
	void putThenGetCopiesAFileOverSftp() throws Exception {
		Path src = Files.writeString(dir.resolve("src.dat"), "payload\n");
		Path remote = dir.resolve("remote");
		Path back = Files.createDirectory(dir.resolve("back"));
		run(wrk("d") + defaults + wrk("p") + "SRC='" + src + "'\nRDR='" + remote + "'\nRNM='copy.dat'\n/PUT\n"
				+ wrk("g") + "FIL='" + remote.resolve("copy.dat") + "'\nDST='" + back + "'\n/GET\n/QUIT\n");
		assertEquals("payload\n", Files.readString(remote.resolve("copy.dat")));
		assertEquals("payload\n", Files.readString(back.resolve("copy.dat")));
	}

	@Test
	void collectOnAShellEndsAtEndOfStreamWithTheLastLine() throws Exception {
		String err = "ERR='" + dir.resolve("c.sta") + "'\nSTA='1'\n";
		long start = System.currentTimeMillis();
		// /OPEN and /LOGIN come before /COLLECT, so COLLECT runs on the shell that shows the '$ '
		// prompt.
		run(wrk("d") + defaults + wrk("o") + "/OPEN\n" + wrk("l") + "/LOGIN\n"
				+ wrk("c") + err + "CMD='echo collected; printf \"no newline at end\"; exit'\nLIM='20'\n/COLLECT\n"
				+ wrk("e") + "/CLOSE\n/QUIT\n");
		// The printf has no trailing newline, so the last partial line must still appear in the
		// result.
		assertEquals("collected\nno newline at end", result("c"));
		assertEquals("Exit:0\n", Files.readString(dir.resolve("c.sta")));
		// Passes only if COLLECT returns when the shell exits, well inside 15 seconds, rather than
		// waiting for LIM.
		assertTrue(System.currentTimeMillis() - start < 15000, "COLLECT waited for its time limit");
	}

	@Test
	void requestWithoutWorkFileStopsTheJob() throws Exception {
		Path marker = dir.resolve("marker");
		// The EXEC has no WRK of its own, and the test expects neither it nor the later /META to
		// run.
		run(wrk("d") + defaults + "CMD='touch " + marker + "'\n#EXEC\n/\n" + wrk("m") + "/META\n/QUIT\n");
		assertFalse(marker.toFile().exists());
		assertFalse(dir.resolve("m.txt").toFile().exists());
	}
}
