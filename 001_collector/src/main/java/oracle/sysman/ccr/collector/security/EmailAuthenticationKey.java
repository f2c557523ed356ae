package oracle.sysman.ccr.collector.security;

import java.util.Properties;

import oracle.sysman.ccr.collector.cmd.EmailRegistrationInfo;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * Registration key of a collector registered with an e-mail address.
 */
public class EmailAuthenticationKey extends AuthenticationKey
{
  private static final String REGISTRATION_METHOD = "email";

  public EmailAuthenticationKey(Properties props) throws AuthenticationFailure
  {
    initFromProps(props);
  }

  /**
   * Key handed back by the OCM server for an e-mail registration.
   */
  public EmailAuthenticationKey(RegistrationKeyDoc registrationKeyDoc, EmailRegistrationInfo regInfo)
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
