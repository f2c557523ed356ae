package oracle.sysman.ccr.collector.cmd;

/**
 * Raised when the command behind this exception's name fails.
 */
public class CollectCommandException extends CommandException
{
  public CollectCommandException(String strMsg)
  {
    super(strMsg);
  }

  public CollectCommandException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }
}
