package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server's response could not be understood.
 */
public class InvalidResponseException extends CCRException
{
  public InvalidResponseException(String msg)
  {
    super(msg);
  }
}
