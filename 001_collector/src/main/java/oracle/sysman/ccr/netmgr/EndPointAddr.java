package oracle.sysman.ccr.netmgr;

import HTTPClient.ParseException;

/**
 * Address of the OCM server the collector talks to.
 */
public class EndPointAddr extends oracle.sysman.ccr.common.network.EndPointAddr
{
  public EndPointAddr(String strEndPoint) throws ParseException
  {
    super(strEndPoint);
  }
}
