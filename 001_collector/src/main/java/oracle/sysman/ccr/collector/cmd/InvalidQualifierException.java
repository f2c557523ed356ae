package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Raised when a command qualifier is missing a value it needs or holds a bad one.
 */
public class InvalidQualifierException extends CCRException
{
  public InvalidQualifierException(String strMsg)
  {
    super(strMsg);
  }
}
