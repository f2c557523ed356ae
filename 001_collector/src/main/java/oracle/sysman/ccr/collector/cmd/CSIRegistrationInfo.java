package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.CSIAuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.util.UplinkSystemConfigWriter;
import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;
import oracle.sysman.ccr.netmgr.RegistrationKeyDoc;

/**
 * A registration under a customer support identifier (CSI) with its registration cipher text.
 */
public class CSIRegistrationInfo extends CipherTextRegistrationInfo
{
  private String m_strCSI;

  CSIRegistrationInfo(final String strCSI, final String strRegistrationCt)
  {
    super(strRegistrationCt);
    m_strCSI = strCSI;
  }

  /**
   * Checks a support user and CSI with the OCM server and records the cipher text it returns as
   * this collector's CSI registration.
   */
  static RegistrationInfo authenticateAndPersist(final String strUser, final String strCSI)
    throws NetworkException, FileWriteException, FileReadException
  {
    String strCipher = new OCMEndPoint(endpoint()).authenticate(strUser, strCSI);
    return persist(strCSI, strCipher);
  }

  private static oracle.sysman.ccr.netmgr.EndPointAddr endpoint() throws NetworkException
  {
    try
    {
      return CollectorCmd.getEndpointAddr();
    }
    catch (CommandException e)
    {
      throw new NetworkException(e.getMessage(), e);
    }
  }

  /**
   * Records csi mode, the CSI and the cipher text in the collector's configuration.
   */
  public static CSIRegistrationInfo persist(final String strCSI, final String strCipherText)
    throws FileWriteException, FileReadException
  {
    ConfigWriter configWriter = UplinkSystemConfigWriter.getInstance();
    configWriter.setProperty("ccr.registration_mode", "csi");
    configWriter.setProperty("ccr.support_id", strCSI);
    configWriter.setProperty("ccr.registration_ct", strCipherText);
    configWriter.persistProperties();
    return new CSIRegistrationInfo(strCSI, strCipherText);
  }

  /**
   * Registers with the cipher text and installs the key the server returns.
   */
  public void registerInstallation(final OCMEndPoint endpoint,
                                   final String      strHostID,
                                   final String      strOracleHome,
                                   final String      strConfigHome)
    throws AuthenticationFailure, NetworkException, CommandException
  {
    RegistrationKeyDoc regKeyDoc = endpoint.registerUser(getCipherText(), strHostID, strOracleHome,
        strConfigHome);

    SecurityMgr.getInstance().setAuthenticationKey(new CSIAuthenticationKey(regKeyDoc, this));
  }

  int registrationType()
  { return REGISTRATION_MODE_CSI; }
}
