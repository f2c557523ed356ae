package oracle.sysman.ccr.common.exception;

/**
 * The service request number is not valid.
 */
public class InvalidSRException extends CCRException
{
  public InvalidSRException(String msg)
  {
    super(msg);
  }
}
