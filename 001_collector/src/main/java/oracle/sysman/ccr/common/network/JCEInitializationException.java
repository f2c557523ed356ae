package oracle.sysman.ccr.common.network;

/**
 * The Java cryptography extension could not be set up for a secure connection. Unchecked, so
 * that it passes through code that declares only CCRException.
 */
public class JCEInitializationException extends RuntimeException
{
  public JCEInitializationException(String msg)
  {
    super(msg);
  }
}
