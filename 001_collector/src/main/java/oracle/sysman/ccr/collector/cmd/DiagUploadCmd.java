/*
 * Runs the diagnostic upload. It validates the SR and the package, then compares the package with
 * any earlier request for the same SR and base name and raises one of four errors if one exists.
 * Otherwise it records a pending request, sends the file to the OCM endpoint and rewrites the
 * request as uploaded. An authentication or network failure deletes the pending request so the
 * upload can be retried.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.common.exception.SRFormatException;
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
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.OCMEndPoint;

/**
 * 'upload' with the diagnostic qualifier: sends a diagnostic package (a zip file) for a service
 * request. A request is recorded as pending before the package is sent and as uploaded after;
 * a failed send drops the request.
 */
public class DiagUploadCmd extends DiagnosticCmd
{
  public DiagUploadCmd()
  {
  }

  public int processRequest() throws CommandException, SRFormatException, PackageNotFoundException,
      InvalidPackageException, PackageAccessException, PackageModifiedException, AlreadyUploadedException,
      DuplicateUploadException, UploadReqExistsException, StateCreationException, StateAccessException,
      InvalidStateException, NetworkException
  {
    String strSR = getSR();
    String strFile = getDiagnosticValue("FILE");
    if (strFile == null)
      throw new InvalidPackageException("No diagnostic package named: use -diagnostic=SR=<sr>,FILE=<package>");
    File pkg = new File(strFile);
    if (!pkg.exists())
      throw new PackageNotFoundException("Diagnostic package " + strFile + " not found");
    if (pkg.isDirectory() || !pkg.canRead())
      throw new PackageAccessException("Diagnostic package " + strFile + " cannot be read");
    // Reads only the first two bytes, so a non-zip file is rejected before any state is written.
    checkIsZip(pkg);

    // Size and modification time are kept as decimal strings so they compare with the saved
    // properties by string equality; a 1048576-byte file stores size=1048576.
    String strSize = String.valueOf(pkg.length());
    String strTime = String.valueOf(pkg.lastModified());
    File req = getRequestFile(strSR, pkg);
    if (req.exists())
    {
      Properties old = readRequest(req);
      // The same package means the same size, the same time and the same absolute path. A file
      // with the same base name in another directory counts as different.
      boolean bSame = strSize.equals(old.getProperty(REQ_SIZE)) && strTime.equals(old.getProperty(REQ_TIME))
          && pkg.getAbsolutePath().equals(old.getProperty(REQ_FILE));
      // When the request is pending, an identical package means an upload is already underway; any
      // difference means the file changed since the request was recorded.
      if (STATE_PENDING.equals(old.getProperty(REQ_STATE)))
      {
        if (bSame)
          throw new UploadReqExistsException("An upload of " + strFile + " for service request " + strSR
              + " is already pending");
        throw new PackageModifiedException("Diagnostic package " + strFile + " changed while its upload was pending");
      }
      if (bSame)
        throw new AlreadyUploadedException("Diagnostic package " + strFile + " was already uploaded for service request "
            + strSR);
      // Reached for an uploaded request whose package differs, for example another directory's
      // file with the same base name. The state file name uses only the base name, so both map to
      // one request.
      throw new DuplicateUploadException("A package named " + pkg.getName() + " was already uploaded for service request "
          + strSR);
    }

    Properties props = new Properties();
    props.setProperty(REQ_SR, strSR);
    props.setProperty(REQ_FILE, pkg.getAbsolutePath());
    props.setProperty(REQ_SIZE, strSize);
    props.setProperty(REQ_TIME, strTime);
    props.setProperty(REQ_STATE, STATE_PENDING);
    // Written before sending, so a concurrent or repeated run finds the pending request and stops
    // with UploadReqExistsException.
    writeRequest(req, props);
    try
    {
      SecurityMgr sMgr = SecurityMgr.getInstance();
      // The return value is unused; any AuthenticationFailure raised here is caught below and
      // drops the pending request.
      sMgr.getAuthenticationKey();
      new OCMEndPoint(getEndpointAddr()).sendDiagnostic(pkg, strSR, sMgr.getAuthenticationKeyString(),
          sMgr.getCustomerOrgId());
    }
    catch (AuthenticationFailure e)
    {
      // The delete result is ignored. If the delete fails, the request stays pending and rerunning
      // with the same file reports UploadReqExistsException.
      req.delete();
      throw new CommandException("Unable to upload the diagnostic package.", e);
    }
    catch (NetworkException e)
    {
      req.delete();
      throw e;
    }
    // Reached only after sendDiagnostic returns. From then on the request blocks any re-upload
    // under this name for the SR.
    props.setProperty(REQ_STATE, STATE_UPLOADED);
    writeRequest(req, props);
    if (!Collector.silentMode())
      System.out.println(s_bundle.getMessage(CollectorCmdMsgID.DIAG_UPLOADED, false, new String[] { strFile, strSR }));
    return CCR_SUCC;
  }

  /**
   * A diagnostic package is a zip file: it starts with the bytes "PK".
   */
  private static void checkIsZip(File pkg) throws InvalidPackageException, PackageAccessException
  {
    byte[] magic = new byte[2];
    int n;
    try
    {
      InputStream in = new FileInputStream(pkg);
      try
      {
        n = in.read(magic);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new PackageAccessException("Diagnostic package " + pkg + " cannot be read: " + e.getMessage());
    }
    // n is checked because read may return fewer than 2 bytes, or -1 for an empty file. Files
    // shorter than two bytes are therefore rejected as not zip.
    if (n != 2 || magic[0] != 'P' || magic[1] != 'K')
      throw new InvalidPackageException("Diagnostic package " + pkg + " is not a zip file");
  }

  public String toString()
  {
    return "upload";
  }
}
