package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package was already uploaded.
 */
public class AlreadyUploadedException extends CCRException
{
  public AlreadyUploadedException(String msg)
  {
    super(msg);
  }
}
