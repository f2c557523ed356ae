package oracle.sysman.ccr.collector.security;

/**
 * Stands for the registration while the collector runs disconnected: it holds no key and no
 * identifier, since nothing is sent to the OCM server.
 */
public class DisconnectedAuthenticationKey extends AuthenticationKey
{
  public DisconnectedAuthenticationKey()
  {
  }

  protected String getKeyVersion()
  {
    return KEY_VERSION_V3;
  }

  String getRegistrationMethod()
  {
    return "disconnected";
  }
}
