package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server session is not valid.
 */
public class InvalidSessionException extends CCRException
{
  public InvalidSessionException(String msg)
  {
    super(msg);
  }
}
