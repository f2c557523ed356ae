package oracle.sysman.ccr.collector.cli;

/**
 * Raised when the user's input ends or is interrupted before an answer was read.
 */
public class InterruptException extends Exception
{
  public InterruptException(String strMsg)
  {
    super(strMsg);
  }
}
