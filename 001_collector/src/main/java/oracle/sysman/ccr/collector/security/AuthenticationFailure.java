package oracle.sysman.ccr.collector.security;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Raised when the collector's registration key cannot be read, written or used.
 */
public class AuthenticationFailure extends CCRException
{
  public AuthenticationFailure(String strMsg)
  {
    super(strMsg);
  }

  public AuthenticationFailure(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }
}
