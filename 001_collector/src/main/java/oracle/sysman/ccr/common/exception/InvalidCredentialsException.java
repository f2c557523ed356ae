package oracle.sysman.ccr.common.exception;

/**
 * The server refused the credentials.
 */
public class InvalidCredentialsException extends CCRException
{
  public InvalidCredentialsException(String msg)
  {
    super(msg);
  }
}
