package oracle.sysman.ccr.netmgr;

/**
 * Raised when the OCM server does not answer within the session time limit.
 */
public class SessionTimeoutLimitException extends NetworkException
{
  public SessionTimeoutLimitException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }
}
