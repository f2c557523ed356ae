package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package cannot be accessed.
 */
public class PackageAccessException extends CCRException
{
  public PackageAccessException(String msg)
  {
    super(msg);
  }
}
