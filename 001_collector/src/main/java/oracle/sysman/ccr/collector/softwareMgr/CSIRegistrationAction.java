/*
 * Client action that re-registers the collector using a CSI and registration cipher taken from an
 * XML element's attributes. executeAction resolves the configuration-service endpoint, persists
 * the CSI data, and registers this installation with the host name, CCR root and config home. It
 * then clears the pending GC collection upload. Failures are rethrown as NetworkException or
 * CommandException.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import HTTPClient.ParseException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CSIRegistrationInfo;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * Its the Class representing the CSIRegistration Action
 */

public class CSIRegistrationAction extends ClientAction
{

  private String m_strCSI        = null;
  private String m_strCipherText = null;

  /**
   * Both CSI and REGISTRATION_CIPHER must be present and non-empty; otherwise a SAXException
   * aborts parsing of the element.
   */
  CSIRegistrationAction(Attributes attributes) throws SAXException
  {
    m_strCSI = attributes.getValue("CSI");
    if ((m_strCSI == null) || (m_strCSI.length() == 0))
    {
      throw new SAXException("Missing CSI from CSIRegistrationAction");
    }
    m_strCipherText = attributes.getValue("REGISTRATION_CIPHER");
    if ((m_strCipherText == null) || (m_strCipherText.length() == 0))
    {
      throw new SAXException("Missing CipherText in the CSIRegistrationAction");
    }
  }

  public void executeAction() throws NetworkException, CommandException
  {
    EndPointAddr addr = null;

    try
    {
      addr = UplinkSystemConfig.getOCMServiceEndPoint();
      // Checked first, so nothing is persisted when no endpoint is configured.
      if (addr == null)
      {
        throw new NetworkException("Oracle Configuration Manager endpoint unknown");
      }
      // Persisting comes before registerInstallation, which is called on the returned info object.
      CSIRegistrationInfo cmdCSIReg = CSIRegistrationInfo.persist(m_strCSI, m_strCipherText);
      String strHostName = Hostname.getHostname();
      String strOracleHome = Collector.getCCRRoot();
      String strConfigHome = Collector.getConfigHome();
      cmdCSIReg.registerInstallation(new OCMEndPoint(addr), strHostName, strOracleHome, strConfigHome);
      CollectionMgr collMgr = CollectionMgr.getInstance();
      // Reached only after registration succeeds; any exception above skips the clear.
      collMgr.clearGCCollectionUpload();
    }
    catch (AuthenticationFailure e)
    {
      throw new CommandException("Failed to re-register with CSI returned with getUpdates.", e);
    }
    catch (ParseException mue)
    {
      // The endpoint string is included so that the bad address shows in the error.
      throw new NetworkException("OCM Endpoint ("
          + ((oracle.sysman.ccr.common.network.EndPointAddr)
                  addr).getEndPointString() + ") is invalid.");
    }
    catch (FileWriteException e)
    {
      throw new CommandException("Error encountered in updating configuration with Registration data.", e);
    }
    catch (FileReadException e)
    {
      throw new CommandException("Error encountered in updating configuration with Registration data.", e);
    }
  }

}
