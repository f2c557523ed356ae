package oracle.sysman.ccr.collector.cli;

/**
 * Raised when a number given by the user lies outside the numbers offered; the message is the
 * number.
 */
public class RangeException extends Exception
{
  public RangeException(String strMsg)
  {
    super(strMsg);
  }
}
