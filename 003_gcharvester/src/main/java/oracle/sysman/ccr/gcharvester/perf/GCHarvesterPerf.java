/*
 * Keeps start times of named timed steps and running counters in process-wide maps. endPerf pairs
 * with the last startPerf of the same name and logs the elapsed milliseconds along with every
 * counter so far. All methods lock on the class.
 */
package oracle.sysman.ccr.gcharvester.perf;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Category;

/**
 * Timings and counters of the current harvester job, written to the debug log.
 */
public class GCHarvesterPerf
{
  private static final Category s_log = Category.getInstance(GCHarvesterPerf.class.getName());
  private static Map s_starts = new HashMap();
  private static Map s_counts = new HashMap();
  private static boolean s_fullCollection = false;

  public static synchronized void startPerf(String name)
  {
    s_starts.put(name, Long.valueOf(System.currentTimeMillis()));
  }

  public static synchronized void endPerf(String name)
  {
    // Removing the start means a second endPerf, or one with no startPerf, logs nothing; a
    // repeated startPerf just restarts the timing.
    Long start = (Long) s_starts.remove(name);
    if (start != null && s_log.isDebugEnabled())
      s_log.debug("GC OCM Harvester perf: " + name + " took " +
                  (System.currentTimeMillis() - start.longValue()) + " ms" +
                  (s_fullCollection ? " (full collection)" : "") + ", counters " + s_counts);
  }

  public static synchronized void incrementPerf(String name, int by)
  {
    Integer n = (Integer) s_counts.get(name);
    // A counter not seen before counts from zero: incrementPerf("rows", 3) twice leaves 6.
    s_counts.put(name, Integer.valueOf((n == null ? 0 : n.intValue()) + by));
  }

  public static synchronized void setFullCollection()
  {
    s_fullCollection = true;
  }
}
