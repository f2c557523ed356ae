package oracle.sysman.ccr.common.exception;

/**
 * The registration key does not match.
 */
public class KeyMismatchException extends CCRException
{
  public KeyMismatchException(String msg)
  {
    super(msg);
  }
}
