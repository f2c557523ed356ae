package oracle.sysman.ccr.ocmSDK.component;

/**
 * Raised when the state of a component cannot be determined.
 */
public class ComponentStateException extends Exception
{
  public ComponentStateException(String strMsg)
  {
    super(strMsg);
  }
}
