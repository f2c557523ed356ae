package oracle.sysman.ccr.common.exception;

/**
 * The support identifier does not match the registration.
 */
public class CSIMismatchException extends CCRException
{
  public CSIMismatchException(String msg)
  {
    super(msg);
  }
}
