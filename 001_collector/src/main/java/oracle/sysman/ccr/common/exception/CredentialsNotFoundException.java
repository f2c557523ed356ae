package oracle.sysman.ccr.common.exception;

/**
 * No credentials are configured for the request.
 */
public class CredentialsNotFoundException extends CCRException
{
  public CredentialsNotFoundException(String msg)
  {
    super(msg);
  }
}
