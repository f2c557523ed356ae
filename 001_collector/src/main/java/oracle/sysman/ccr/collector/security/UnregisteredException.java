package oracle.sysman.ccr.collector.security;

/**
 * Raised when the collector holds no registration key file.
 */
public class UnregisteredException extends AuthenticationFailure
{
  public UnregisteredException()
  {
    super("OCM is not registered. Run \"emCCR register\" first.");
  }
}
