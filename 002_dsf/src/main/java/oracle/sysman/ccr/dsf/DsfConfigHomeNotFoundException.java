package oracle.sysman.ccr.dsf;

/**
 * A collector's config home directory does not exist.
 */
public class DsfConfigHomeNotFoundException extends Exception
{
  public DsfConfigHomeNotFoundException(String msg)
  {
    super(msg);
  }
}
