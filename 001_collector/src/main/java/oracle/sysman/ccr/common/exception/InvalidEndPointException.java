package oracle.sysman.ccr.common.exception;

/**
 * The endpoint address is not valid.
 */
public class InvalidEndPointException extends CCRException
{
  public InvalidEndPointException(String msg)
  {
    super(msg);
  }
}
