package oracle.sysman.ccr.common.exception;

/**
 * An internal error of the collector or the server.
 */
public class InternalException extends CCRException
{
  public InternalException(String msg)
  {
    super(msg);
  }
}
