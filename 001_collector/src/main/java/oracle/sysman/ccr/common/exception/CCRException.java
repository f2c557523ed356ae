package oracle.sysman.ccr.common.exception;

/**
 * Base of the collector's checked exceptions.
 */
public class CCRException extends Exception
{
  public CCRException(String msg)
  {
    super(msg);
  }

  public CCRException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
