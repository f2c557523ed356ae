package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.RegistrationInfo;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * Registration key of a collector registered anonymously.
 */
public class AnonAuthenticationKey extends AuthenticationKey
{
  private static final String REGISTRATION_METHOD = "anon";

  public AnonAuthenticationKey(Properties props) throws AuthenticationFailure
  {
    initFromProps(props);
  }

  /**
   * Key handed back by the OCM server for an anonymous registration.
   */
  public AnonAuthenticationKey(RegistrationKeyDoc registrationKeyDoc, RegistrationInfo regInfo)
    throws AuthenticationFailure
  {
    setProperties(registrationKeyDoc, regInfo);
  }

  public static String getRegistrationMethodConst()
  {
    return REGISTRATION_METHOD;
  }

  protected String getKeyVersion()
  {
    return KEY_VERSION_V3;
  }

  String getRegistrationMethod()
  {
    return REGISTRATION_METHOD;
  }
}
