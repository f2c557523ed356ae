package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package is being uploaded twice.
 */
public class DuplicateUploadException extends CCRException
{
  public DuplicateUploadException(String msg)
  {
    super(msg);
  }
}
