package oracle.sysman.ccr.common.exception.network;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The server does not support the request.
 */
public class NotSupportedException extends CCRException
{
  public NotSupportedException(String msg)
  {
    super(msg);
  }
}
