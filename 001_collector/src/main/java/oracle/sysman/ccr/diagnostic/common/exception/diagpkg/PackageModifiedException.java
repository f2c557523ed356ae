package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * The diagnostic package changed after it was prepared.
 */
public class PackageModifiedException extends CCRException
{
  public PackageModifiedException(String msg)
  {
    super(msg);
  }
}
