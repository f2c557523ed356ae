/*
 * Base type for the ways an installation can be registered, and the factory that rebuilds the
 * current registration from uplink config. The ccr.registration_mode property chooses the
 * subclass. When the property is absent, the CSI and user name are authenticated through
 * CSIRegistrationInfo and written back as a CSI registration. Subclasses supply
 * registerInstallation and override registrationType with one of the mode constants.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

public abstract class RegistrationInfo
{
  /**
   * Codes returned by registrationType; EmailRegistrationInfo returns the email code, and the base
   * class returns the unknown code.
   */
  static final int REGISTRATION_MODE_EMAIL = 0;
  static final int REGISTRATION_MODE_ANONYMOUS = 1;
  static final int REGISTRATION_MODE_CSI = 2;
  static final int REGISTRATION_MODE_UNKNOWN = -1;

  /**
   * Can return null: for a "csi" mode missing either value, or for any mode string other than
   * "csi", "email" or "anon". Callers must check for it.
   */
  public static RegistrationInfo getRegistrationInfo() throws CommandException
  {
    RegistrationInfo rlinfo = null;
    Config config = UplinkSystemConfig.getInstance();
    String strRegDetails = config.getProperty("ccr.registration_mode");
    // A missing mode property is handled as an older configuration, which is converted on the spot
    // and not reported as unregistered.
    if (strRegDetails == null)
    {
        // for backward compatibility try auth with metalink name/pass
        // and write out reg details as csi registration information
        String sCSI = config.getProperty("ccr.support_id");
        String sMetalinkUserName = config.getProperty("ccr.metalink_id");

        try
        {
          // This path contacts the network and writes the config; its network, write and read
          // failures become CommandException with distinct message IDs.
          rlinfo = CSIRegistrationInfo.authenticateAndPersist(sMetalinkUserName, sCSI);
        }
        catch (NetworkException e)
        { throw new CommandException(CollectorCmdMsgID.ERR_AUTHENTICATING_REGISTRATION, e); }
        catch (FileWriteException e)
        { throw new CommandException(CollectorCmdMsgID.ERR_WRITING, e); }
        catch (FileReadException e)
        { throw new CommandException(CollectorCmdMsgID.ERR_READING, e); }
    }
    else
    {
        // Mode names are compared case-sensitively, so "CSI" falls through and returns null.
        if(strRegDetails.equals("csi"))
        {
          String sCSI = config.getProperty("ccr.support_id");
          String sRegistrationCt = config.getProperty("ccr.registration_ct");

          // Both the support id and the registration cipher text must be present; if either is
          // missing, rlinfo stays null.
          if(sCSI != null && sRegistrationCt != null)
          {
            rlinfo = new CSIRegistrationInfo(sCSI, sRegistrationCt);
          }
        }
        else if(strRegDetails.equals("email"))
        {
          String sMetalinkEmail = config.getProperty("ccr.metalink_email.address");
          String sRegistrationCt = config.getProperty("ccr.registration_ct");
          // Unlike the csi case, email mode is built even when either property is missing, so
          // nulls can reach the constructor.
          rlinfo = new EmailRegistrationInfo(sMetalinkEmail, sRegistrationCt);
        }
        else if(strRegDetails.equals("anon"))
        {
          String sMetalinkEmail = config.getProperty("ccr.metalink_email.address");

          rlinfo = new AnonRegistrationInfo(sMetalinkEmail);
        }
    }
    return rlinfo;
  }

  abstract void registerInstallation(final OCMEndPoint endpoint, final String      strHostID, final String      strOracleHome, final String      strConfigHome)
    throws AuthenticationFailure, NetworkException, CommandException ;

  /**
   * Subclasses that do not override this report REGISTRATION_MODE_UNKNOWN, which is -1.
   */
  int registrationType()
  { return REGISTRATION_MODE_UNKNOWN; }
}
