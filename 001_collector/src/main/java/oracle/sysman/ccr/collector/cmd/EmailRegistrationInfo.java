/*
 * Registration details for the email mode, which hold a support email address on top of the
 * registration cipher text. registerInstallation sends the cipher text with the host and home
 * details to the endpoint, stores the returned key as the current authentication key, and, when
 * the reply carries a unique CSI, writes that CSI into the uplink config as ccr.support_id.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.EmailAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * Class used to maintain information about an email based registration.
 */
public class EmailRegistrationInfo extends CipherTextRegistrationInfo
{
  private final static Logger s_logger = Logger.getInstance(EmailRegistrationInfo.class);
  /**
   * Taken as given from the caller; RegistrationInfo can pass null when ccr.metalink_email.address
   * is not set.
   */
  private String m_strMetaLinkEmail;

  EmailRegistrationInfo(final String strMetaLinkEmail, final String strRegistrationCt)
  {
    super(strRegistrationCt);

    m_strMetaLinkEmail = strMetaLinkEmail;
  }
  
  public String getMetaLinkEmailID()
  {
    return m_strMetaLinkEmail;
  }

  void registerInstallation(final OCMEndPoint endpoint,
                            final String      strHostID,
                            final String      strOracleHome,
                            final String      strConfigHome)
    throws AuthenticationFailure, NetworkException, CommandException
  {
    SecurityMgr sMgr = SecurityMgr.getInstance();

    if(s_logger.isDebugEnabled())
    {
        s_logger.debug("Registering in EMAIL mode");
    }

    // Only the cipher text is sent with the host and home details; the email address is not part
    // of this call.
    RegistrationKeyDoc regKeyDoc = endpoint.registerUser(getCipherText(), strHostID, strOracleHome, strConfigHome);

    // The key is set before the config is written, so a write or read failure below throws
    // CommandException after the new key is already in place.
    sMgr.setAuthenticationKey(new EmailAuthenticationKey(regKeyDoc, this));
    // Boolean.TRUE.equals treats a null result the same as false, so the CSI is written only when
    // the reply says true.
    if(Boolean.TRUE.equals(regKeyDoc.holdsUniqueCSI()))
    {
      try
      {
        ConfigWriter configWriter = UplinkSystemConfigWriter.getInstance();
        // The existing support_id entry is removed before the new value is set, and the change is
        // then persisted to the config store in the same step.
        configWriter.remove("ccr.support_id", true);
        configWriter.setProperty("ccr.support_id", regKeyDoc.getCSI());
        configWriter.persistProperties();
      }
      catch (FileWriteException fileWriteException)
      { throw new CommandException(CollectorCmdMsgID.ERR_WRITING, fileWriteException); }
      catch (FileReadException fileReadException)
      { throw new CommandException(CollectorCmdMsgID.ERR_READING, fileReadException); }
    }
  }

  public int registrationType()
  { return REGISTRATION_MODE_EMAIL; }
}
