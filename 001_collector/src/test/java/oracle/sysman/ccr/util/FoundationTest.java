/*
 * Checks Process: exec takes a command, an environment and a timeout in seconds, and waitFor
 * returns the exit code with stdout in the buffer, while stderr's oops stays out of it. Once the
 * one-second timeout passes, waitFor throws InterruptedException well before sleep 30 would end.
 */
package oracle.sysman.ccr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FoundationTest
{
  @Test
  void processGivesOutputAndExitCodeAndStopsAtTimeout() throws Exception
  {
    StringBuffer out = new StringBuffer();
    Process p = Process.exec(new String[] { "sh", "-c", "echo \"$GREETING\"; echo oops >&2; exit 3" },
        new String[] { "GREETING=hello" }, null, "10");
    assertEquals(3, p.waitFor(out));
    assertEquals("hello", out.toString());

    long start = System.currentTimeMillis();
    Process slow = Process.exec(new String[] { "sleep", "30" }, null, null, "1");
    assertThrows(InterruptedException.class, () -> slow.waitFor(new StringBuffer()));
    assertTrue(System.currentTimeMillis() - start < 10000);
  }
}
