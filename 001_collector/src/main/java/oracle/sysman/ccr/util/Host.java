package oracle.sysman.ccr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The local host's name as the system reports it.
 */
public class Host
{
  public static String getHostName()
  {
    try
    {
      return InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException e)
    {
      return "localhost";
    }
  }
}
