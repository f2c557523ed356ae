package oracle.sysman.ccr.gcharvester.util;

/**
 * Release of the management server whose repository is harvested, read from the repository's
 * CORE component version. Until it is read, the current release is assumed.
 */
public class GCVersion
{
  private static int[] s_version = null;

  /** Sets the version from text such as "12.1.0.4.0"; null forgets it. */
  public static synchronized void setOMSVersion(String version)
  {
    if (version == null)
    {
      s_version = null;
      return;
    }
    String[] parts = version.trim().split("\\.");
    int[] v = new int[3];
    for (int i = 0; i < v.length && i < parts.length; i++)
    {
      try
      {
        v[i] = Integer.parseInt(parts[i]);
      }
      catch (NumberFormatException e)
      {
        break;
      }
    }
    s_version = v;
  }

  private static synchronized boolean before(int major, int minor)
  {
    return s_version != null &&
      (s_version[0] < major || (s_version[0] == major && s_version[1] < minor));
  }

  public static boolean pre11_1GC()
  {
    return before(11, 1);
  }

  public static boolean pre11_2GC()
  {
    return before(11, 2);
  }

  /** Releases before 10.2 hold no configuration history to harvest. */
  public static boolean unsupportedGC()
  {
    return before(10, 2);
  }
}
