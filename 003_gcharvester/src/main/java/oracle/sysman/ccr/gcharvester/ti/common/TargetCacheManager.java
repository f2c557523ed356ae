package oracle.sysman.ccr.gcharvester.ti.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Repository values looked up while one target is harvested, keyed "name/type/...". Created at
 * the start of a job, emptied per target once it is done and dropped at the end of the job.
 */
public class TargetCacheManager
{
  private static Map s_cache = null;

  public static synchronized void init()
  {
    s_cache = new HashMap();
  }

  public static synchronized void destroy()
  {
    s_cache = null;
  }

  public static synchronized void cleanCache(String targetName, String targetType)
  {
    if (s_cache == null)
      return;
    String prefix = targetName + "/" + targetType + "/";
    for (Iterator it = s_cache.keySet().iterator(); it.hasNext();)
      if (((String) it.next()).startsWith(prefix))
        it.remove();
  }

  public static synchronized boolean contains(String key)
  {
    return s_cache != null && s_cache.containsKey(key);
  }

  public static synchronized Object get(String key)
  {
    return s_cache == null ? null : s_cache.get(key);
  }

  /** Ignored outside a job. */
  public static synchronized void put(String key, Object value)
  {
    if (s_cache != null)
      s_cache.put(key, value);
  }
}
