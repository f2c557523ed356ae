package oracle.sysman.ccr.collector.cmd;

/**
 * Raised when the command behind this exception's name fails.
 */
public class EstablishCentralCollectorCommandException extends CommandException
{
  public EstablishCentralCollectorCommandException(String strMsg)
  {
    super(strMsg);
  }

  public EstablishCentralCollectorCommandException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }
}
