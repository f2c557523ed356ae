/*
 * Base type for collector commands: it holds whether a command was named on the command line,
 * resolves the configured service endpoint, and runs the checks a command needs before it does its
 * work. Subclasses implement processRequest, return CCR_SUCC to let the dispatcher go on, and
 * override isInternalCommand when they count as internal. preProcessRequest first asks SecurityMgr
 * for the authentication key and only then checks mandatory downloads, so a command with no valid
 * key fails before any component list is fetched. The static endpoint helpers read the endpoint
 * from UplinkSystemConfig on every call and turn a missing or unparsable value into a
 * CommandException.
 */
package oracle.sysman.ccr.collector.cmd;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.collector.util.UplinkSystemConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.InvalidPackageException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.EndPointAddr;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.ocmSDK.component.Component;
import oracle.sysman.ccr.ocmSDK.component.ComponentStateException;

/**
 * Abstract class for commands
 */
public abstract class CollectorCmd
{
  /**
   * True only when the command was requested explicitly; the no-argument constructor leaves it
   * false, and the dispatcher passes true for each command word it is given.
   */
  private boolean m_bExplicitlyRequested;
  private static MessageBundle m_bundle = MessageBundle
      .getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");
  private static Logger s_log = Logger.getInstance(CollectorCmd.class);

  /**
   * Default constructor
   */
  public CollectorCmd()
  {
    m_bExplicitlyRequested = false;
  }

  /**
   * Constructor to indicate a explitly requested command
   * @param bExplicitlyRequested
   */
  public CollectorCmd(boolean bExplicitlyRequested)
  {
    m_bExplicitlyRequested = bExplicitlyRequested;
  }

  /**
   * Throws CommandException when the pending download list holds a mandatory component, or when
   * that list can't be obtained; otherwise it returns quietly.
   */
  protected void checkMandPackagesAvailable() throws CommandException
  {
    SoftwareMgr swMgr = SoftwareMgr.getInstance();
    Component aComponentList[] = null;

    try
    {
      // A NetworkException or SoftwareUpdateException here means availability is unknown, so both
      // map to the same MAND_PACKAGE_UNKNOWN_AVAIL_ERR message, with the cause kept.
      aComponentList = swMgr.getComponentDownloadList();
    }

    catch (NetworkException except)
    { throw new CommandException(m_bundle.getMessage(
          CollectorCmdMsgID.MAND_PACKAGE_UNKNOWN_AVAIL_ERR, false), except); }
    catch (SoftwareUpdateException except)
    { throw new CommandException(m_bundle.getMessage(
          CollectorCmdMsgID.MAND_PACKAGE_UNKNOWN_AVAIL_ERR, false), except); }

    // A ComponentStateException raised while the list is checked or formatted is reported as
    // INTERNAL_ERR rather than as a pending download.
    try
    {
      // check is there any mand component pending download.
      if (swMgr.containsMandatoryComponent(aComponentList))
      {
        String sPendingPackList = SoftwareMgr
            .formatComponentList(aComponentList);
        // The package names go only to the error log; the exception thrown below carries the
        // general pending-download message without them.
        if (s_log.isEnabledFor(Logger.ERROR))
        {
          s_log.error(CollectorCmdMsgID.MAND_PACK_NAME_PENDING_DOWNLOAD,
              new String[]
              { sPendingPackList });
        }

        String sMsg = m_bundle.getMessage(
            CollectorCmdMsgID.MAND_PACK_PENDING_DOWNLOAD, false);
        throw new CommandException(sMsg);
      }
    }
    catch (ComponentStateException except)
    { throw new CommandException(m_bundle.getMessage(
          CollectorCmdMsgID.INTERNAL_ERR, false), except); }
  }

  /**
   * @return true if this <code>CollectorCmd</code> was explicitly issued
   */
  protected boolean cmdExplicitlyRequested()
  {
    return m_bExplicitlyRequested;
  }

  /**
   * Returns the configured endpoint address; both a null address and a ParseException become
   * CommandException, so callers never get null.
   */
  public static EndPointAddr getEndpointAddr() throws CommandException
  {
    try
    {
      EndPointAddr epAddr = UplinkSystemConfig.getOCMServiceEndPoint();

      if (epAddr == null)
      {
        throw new CommandException(
            "Oracle Configuration Manager endpoint unknown");
      }

      return epAddr;
    }

    catch (ParseException except)
    { throw new CommandException(
        "Invalid Oracle Configuration Manager endpoint."); }
  }

  /**
   * Same null and parse handling as getEndpointAddr, but it returns only the endpoint's repeater
   * flag.
   */
  public static boolean getEndpointIsRepeater() throws CommandException
  {
    try
    {
      oracle.sysman.ccr.common.network.EndPointAddr epAddr = 
      UplinkSystemConfig.getOCMServiceEndPoint();

      if (epAddr == null)
      { throw new CommandException("Oracle Configuration Manager endpoint unknown"); }

      return epAddr.getIsRepeater();
    }
    catch (ParseException except)
    { throw new CommandException(
        "Invalid Oracle Configuration Manager endpoint."); }
  }

  /**
   * Stricter than getEndpointAddr: an address whose endpoint string is null also counts as
   * unknown.
   */
  public static URI getEndpointUri() throws CommandException
  {
    try
    {
      oracle.sysman.ccr.common.network.EndPointAddr epAddr =
      UplinkSystemConfig.getOCMServiceEndPoint();

      if (epAddr == null || epAddr.getEndPointString() == null)
      { throw new CommandException("Oracle Configuration Manager endpoint unknown"); }

      return epAddr.getURI();
    }
    catch (ParseException except)
    { throw new CommandException(
        "Invalid Oracle Configuration Manager endpoint."); }
  }

  protected URI getEndpointUri(final String sLifecycleMsg) throws CommandException
  {
    URI uriEndpoint = CollectorCmd.getEndpointUri();
    URI uriServlet = null;

    try
    {
      // A ParseException from building the new URI is wrapped with its cause; failures to read the
      // endpoint itself already surface from getEndpointUri() above.
      uriServlet = new URI(uriEndpoint.getScheme(),
                                 uriEndpoint.getHost(),
                                 uriEndpoint.getPort(),
                                 sLifecycleMsg);

    }
    catch (ParseException except)
    { throw new CommandException("Unable to construct URI for Oracle Configuration Manager connection", except); }

    return uriServlet;
  }

  /**
   * @return true if this is an internal command (register, discover)
   */
  public boolean isInternalCommand()
  {
    // The base answer is false; CommandDispatcher.hasInternalCommand asks each queued command for
    // this value.
    return false;
  }

  /**
   * Checks if CollectorCmd can process the request otherwise throws a
   * CommandException any registered listeners regarding lifecycle pings
   */
  protected void preProcessRequest() throws CommandException,
      AuthenticationFailure
  {
    // Checks for the session validity
    SecurityMgr sMgr = SecurityMgr.getInstance();
    // The returned key is not used; the call is made for its check, and an AuthenticationFailure
    // from it stops the request before any network check.
    sMgr.getAuthenticationKey();

    // Check whether any mandatory component is in
    // pending download list.
    if (!Collector.isDisconnected())
    {
        // In disconnected mode the mandatory package check is skipped, since it needs the
        // component download list from SoftwareMgr.
        checkMandPackagesAvailable();
    }
  }
  
  /**
   * Process the request
   * 
   * @return status code for the command
   * @throws InvalidQualifierException
   * @throws InternalException
   * @throws NetworkException
   */
  public abstract int processRequest() throws CommandException,
      InvalidQualifierException, SRFormatException, PackageNotFoundException,
      InternalException, StateCreationException, StateAccessException,
      UploadReqExistsException, DuplicateUploadException,
      InvalidEndPointException, NetworkException, KeyMismatchException,
      AlreadyUploadedException, PackageAccessException,
      PackageModifiedException, InvalidResponseException,
      SessionTimeoutLimitException, InvalidStateException,
      InvalidRequestException, ServerException, InvalidSessionException,
      InvalidSRException, MessageFormatException, NoSuchReqException,
      NotSupportedException, CredentialsNotFoundException,
      InvalidCredentialsException, UploadReqExistsException,
      SRClosedException, CSIMismatchException, InvalidPackageException;

  /**
   * converts <code>CollectorCmd</code> to a single word command
   * 
   * @return A single-word command
   */
  public abstract String toString();

  /**
   * Status code returned to the Main class as a result of processing a command
   */
  public static final int CCR_SUCC = 0;
}
