package oracle.sysman.ccr.collector.security;

import java.util.Properties;

/**
 * Registration key read from a version 2.0 key file, which records no registration method; such
 * files were written by support identifier registrations.
 */
public class CSIV2AuthenticationKey extends AuthenticationKey
{
  public CSIV2AuthenticationKey(Properties props) throws AuthenticationFailure
  {
    initFromProps(props);
  }

  protected String getKeyVersion()
  {
    return KEY_VERSION_V2;
  }

  String getRegistrationMethod()
  {
    return CSIAuthenticationKey.getRegistrationMethodConst();
  }
}
