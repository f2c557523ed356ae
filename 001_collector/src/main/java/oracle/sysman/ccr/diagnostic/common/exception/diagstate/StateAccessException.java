package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic upload state cannot be accessed.
 */
public class StateAccessException extends CCRException
{
  public StateAccessException(String msg)
  {
    super(msg);
  }
}
