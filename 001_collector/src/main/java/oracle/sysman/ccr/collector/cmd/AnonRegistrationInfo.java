/*
 * Performs an anonymous installation registration. It asks the OCM endpoint to register the host,
 * Oracle home and config home, together with the e-mail given at construction, and hands the
 * result to the SecurityMgr singleton as its authentication key.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AnonAuthenticationKey;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * An anonymous registration, optionally with a contact e-mail address.
 */
public class AnonRegistrationInfo extends RegistrationInfo
{
  private String m_strEmail;

  /**
   * Package-private, so only code in this package creates anonymous registrations.
   */
  AnonRegistrationInfo(final String strEmail)
  {
    m_strEmail = strEmail;
  }

  void registerInstallation(final OCMEndPoint endpoint,
                            final String      strHostID,
                            final String      strOracleHome,
                            final String      strConfigHome)
    throws AuthenticationFailure, NetworkException, CommandException
  {
    // The server's reply is wrapped with this registration object in an AnonAuthenticationKey
    // before it reaches SecurityMgr, so the key keeps track of which registration produced it.
    SecurityMgr.getInstance().setAuthenticationKey(new AnonAuthenticationKey(
        endpoint.registerAnonymous(m_strEmail, strHostID, strOracleHome, strConfigHome), this));
  }

  int registrationType()
  { return REGISTRATION_MODE_ANONYMOUS; }
}
