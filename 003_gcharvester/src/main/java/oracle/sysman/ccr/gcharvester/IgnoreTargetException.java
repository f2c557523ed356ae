package oracle.sysman.ccr.gcharvester;

/**
 * The target is skipped; the job counts it as ignored and goes on.
 */
public class IgnoreTargetException extends HarvesterException
{
  public IgnoreTargetException(String message)
  {
    super(message);
  }
}
