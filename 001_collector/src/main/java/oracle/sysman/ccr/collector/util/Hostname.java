package oracle.sysman.ccr.collector.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The fully qualified name of the local host, looked up once.
 */
public class Hostname
{
  private static String s_strHostname;

  public static synchronized String getHostname()
  {
    if (s_strHostname == null)
    {
      try
      {
        s_strHostname = InetAddress.getLocalHost().getCanonicalHostName();
      }
      catch (UnknownHostException e)
      {
        s_strHostname = "localhost";
      }
    }
    return s_strHostname;
  }
}
