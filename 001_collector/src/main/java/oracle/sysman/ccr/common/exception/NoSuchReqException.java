package oracle.sysman.ccr.common.exception;

/**
 * The server knows no such request.
 */
public class NoSuchReqException extends CCRException
{
  public NoSuchReqException(String msg)
  {
    super(msg);
  }
}
