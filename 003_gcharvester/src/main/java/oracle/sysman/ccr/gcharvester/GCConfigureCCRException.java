package oracle.sysman.ccr.gcharvester;

/**
 * OCM could not be configured for the harvester.
 */
public class GCConfigureCCRException extends Exception
{
  public GCConfigureCCRException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
