package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic upload state is not valid.
 */
public class InvalidStateException extends CCRException
{
  public InvalidStateException(String msg)
  {
    super(msg);
  }
}
