package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Raised when the OCM server cannot be reached or refuses a request.
 */
public class NetworkException extends CCRException
{
  public NetworkException(String strMsg)
  {
    super(strMsg);
  }

  public NetworkException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }
}
