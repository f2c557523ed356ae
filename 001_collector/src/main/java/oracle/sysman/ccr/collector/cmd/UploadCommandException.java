package oracle.sysman.ccr.collector.cmd;

/**
 * Raised when the command behind this exception's name fails.
 */
public class UploadCommandException extends CommandException
{
  public UploadCommandException(String strMsg)
  {
    super(strMsg);
  }

  public UploadCommandException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }
}
