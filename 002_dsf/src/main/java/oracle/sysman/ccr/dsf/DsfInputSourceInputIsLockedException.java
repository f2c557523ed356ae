package oracle.sysman.ccr.dsf;

/**
 * The input source (the installer inventory) is locked by another process.
 */
public class DsfInputSourceInputIsLockedException extends Exception
{
  public DsfInputSourceInputIsLockedException(String msg)
  {
    super(msg);
  }
}
