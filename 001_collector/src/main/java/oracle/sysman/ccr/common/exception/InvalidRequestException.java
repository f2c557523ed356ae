package oracle.sysman.ccr.common.exception;

/**
 * The server refused the request as invalid.
 */
public class InvalidRequestException extends CCRException
{
  public InvalidRequestException(String msg)
  {
    super(msg);
  }
}
