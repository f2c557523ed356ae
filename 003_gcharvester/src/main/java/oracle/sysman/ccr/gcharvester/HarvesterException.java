/*
 * Checked exception for a failed harvester step, optionally carrying the underlying cause.
 */
package oracle.sysman.ccr.gcharvester;

/**
 * Failure of a harvester step.
 */
public class HarvesterException extends Exception
{
  public HarvesterException(String message)
  {
    super(message);
  }

  public HarvesterException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
