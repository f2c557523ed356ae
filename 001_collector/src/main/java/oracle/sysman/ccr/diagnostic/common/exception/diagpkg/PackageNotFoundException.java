package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package does not exist.
 */
public class PackageNotFoundException extends CCRException
{
  public PackageNotFoundException(String msg)
  {
    super(msg);
  }
}
