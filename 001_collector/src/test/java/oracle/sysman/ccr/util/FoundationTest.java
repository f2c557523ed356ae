package oracle.sysman.ccr.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.sysman.ccr.collector.CollectorMsgID;
import oracle.sysman.ccr.common.MessageBundle;

import org.junit.jupiter.api.Test;

class FoundationTest
{
  @Test
  void messageComesFromItsBundleWithArguments()
  {
    MessageBundle bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.Collector");
    String text = bundle.getMessage(CollectorMsgID.PERL5LIB_UNDEF, false, new String[] { "collect" });
    assertTrue(text.contains("collect") && !text.contains("{0}") && !text.startsWith("PERL5LIB_UNDEF"), text);
    assertTrue(bundle.getMessage(CollectorMsgID.PERL5LIB_UNDEF, true, new String[] { "x" })
        .startsWith("PERL5LIB_UNDEF: "));
  }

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
