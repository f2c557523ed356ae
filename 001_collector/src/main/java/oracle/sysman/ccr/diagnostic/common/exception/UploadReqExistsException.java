package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * An upload request for the package exists already.
 */
public class UploadReqExistsException extends CCRException
{
  public UploadReqExistsException(String msg)
  {
    super(msg);
  }
}
