package oracle.sysman.ccr.common.exception;

/**
 * A message exchanged with the server is malformed.
 */
public class MessageFormatException extends CCRException
{
  public MessageFormatException(String msg)
  {
    super(msg);
  }
}
