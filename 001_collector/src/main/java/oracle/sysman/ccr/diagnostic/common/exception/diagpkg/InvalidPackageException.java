package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package is not valid.
 */
public class InvalidPackageException extends CCRException
{
  public InvalidPackageException(String msg)
  {
    super(msg);
  }
}
