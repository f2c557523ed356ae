package oracle.sysman.ccr.gcharvester.util;

import oracle.sysman.ccr.collector.cmd.CollectorCmd;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * The OCM end point the harvester uploads to, shared by the upload thread until released.
 */
public class NetworkUtil
{
  private static OCMEndPoint s_endPoint = null;

  public static synchronized OCMEndPoint ocmEndPoint() throws Exception
  {
    if (s_endPoint == null)
      s_endPoint = new OCMEndPoint(CollectorCmd.getEndpointAddr());
    return s_endPoint;
  }

  static synchronized void release()
  {
    s_endPoint = null;
  }
}
