package oracle.sysman.ccr.collector.softwareMgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Raised when the updates offered by the OCM server cannot be read.
 */
public class SoftwareUpdateException extends CCRException
{
  public SoftwareUpdateException(String strMsg, Throwable cause)
  {
    super(strMsg, cause);
  }
}
