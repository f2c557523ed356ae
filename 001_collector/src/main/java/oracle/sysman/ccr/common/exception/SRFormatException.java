package oracle.sysman.ccr.common.exception;

/**
 * The service request number is malformed.
 */
public class SRFormatException extends CCRException
{
  public SRFormatException(String msg)
  {
    super(msg);
  }
}
