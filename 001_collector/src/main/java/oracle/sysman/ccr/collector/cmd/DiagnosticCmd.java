/*
 * Shares the state handling of the diagnostic commands: parsing the -diagnostic qualifier,
 * creating $CCR_CONFIG_HOME/state/diagnostic on demand, and reading, writing and listing the .req
 * properties files that track each upload. Subclasses call getSR and getDiagnosticValue to learn
 * their inputs and getRequestFile to name the state file, then use readRequest or writeRequest on
 * it. getDiagExitCode maps the exceptions these helpers and subclasses raise to distinct exit
 * codes.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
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
import oracle.sysman.ccr.util.FileSpec;

/**
 * Base of the commands run with the diagnostic qualifier, which upload a diagnostic package for a
 * service request and keep track of the requests. The qualifier's value names them:
 * -diagnostic=SR=&lt;service request&gt;,FILE=&lt;package&gt;. Each request is a properties file
 * in $CCR_CONFIG_HOME/state/diagnostic holding the SR, the package path, its size and time and
 * its state (pending or uploaded).
 */
public abstract class DiagnosticCmd extends CollectorCmd
{
  public static final String DIAGNOSTIC_QUALIFIER = "diagnostic";

  /**
   * Only these two state values pass readRequest's check; any other value, or a missing one, makes
   * the request count as corrupt.
   */
  static final String STATE_PENDING = "pending";
  static final String STATE_UPLOADED = "uploaded";
  static final String REQ_SR = "sr";
  static final String REQ_FILE = "file";
  static final String REQ_SIZE = "size";
  static final String REQ_TIME = "modified";
  static final String REQ_STATE = "state";
  /**
   * listRequests keeps only files with this suffix, so other files in the state directory are
   * ignored.
   */
  static final String REQ_EXT = ".req";

  /**
   * Exit codes given by getDiagExitCode.
   */
  public static final int DIAG_SR_FORMAT = 20;
  public static final int DIAG_PACKAGE_NOT_FOUND = 21;
  public static final int DIAG_INVALID_PACKAGE = 22;
  public static final int DIAG_PACKAGE_ACCESS = 23;
  public static final int DIAG_PACKAGE_MODIFIED = 24;
  public static final int DIAG_ALREADY_UPLOADED = 25;
  public static final int DIAG_DUPLICATE_UPLOAD = 26;
  public static final int DIAG_UPLOAD_REQ_EXISTS = 27;
  public static final int DIAG_STATE_ERROR = 28;
  public static final int DIAG_NETWORK_ERROR = 29;

  /**
   * Shared by all subclasses for printing; it is looked up once, when the class is initialised.
   */
  static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cmd.CollectorCmd");

  /**
   * @return the exit code that tells what went wrong in a diagnostic command
   */
  public static int getDiagExitCode(CCRException e)
  {
    // The first matching check wins, so the order matters if one listed type extends another.
    // Anything unmatched, such as a plain CommandException, falls back to
    // Collector.ERR_COMMAND_PROCESSING.
    if (e instanceof SRFormatException)
      return DIAG_SR_FORMAT;
    if (e instanceof PackageNotFoundException)
      return DIAG_PACKAGE_NOT_FOUND;
    if (e instanceof InvalidPackageException)
      return DIAG_INVALID_PACKAGE;
    if (e instanceof PackageAccessException)
      return DIAG_PACKAGE_ACCESS;
    if (e instanceof PackageModifiedException)
      return DIAG_PACKAGE_MODIFIED;
    if (e instanceof AlreadyUploadedException)
      return DIAG_ALREADY_UPLOADED;
    if (e instanceof DuplicateUploadException)
      return DIAG_DUPLICATE_UPLOAD;
    if (e instanceof UploadReqExistsException)
      return DIAG_UPLOAD_REQ_EXISTS;
    // All three state exceptions share one code, so the exit code alone does not tell a missing
    // directory from a corrupt request.
    if (e instanceof InvalidStateException || e instanceof StateAccessException
        || e instanceof StateCreationException)
      return DIAG_STATE_ERROR;
    if (e instanceof NetworkException)
      return DIAG_NETWORK_ERROR;
    return Collector.ERR_COMMAND_PROCESSING;
  }

  /**
   * @return the value of the named part (SR or FILE) of the diagnostic qualifier, or null
   */
  static String getDiagnosticValue(String strPart)
  {
    CommandQualifier cq = Collector.getQualifier(DIAGNOSTIC_QUALIFIER);
    // A bare -diagnostic, with no '=' value, is treated the same as no qualifier.
    if (cq == null || cq.getQualifierValue() == null)
      return null;
    // For example, the value "SR=3-123,FILE=/tmp/p.zip" splits into two tokens, and asking for
    // "file" matches case-insensitively and returns "/tmp/p.zip". Only the first '=' in a token
    // splits it, so a value may itself contain '='.
    StringTokenizer st = new StringTokenizer(cq.getQualifierValue(), ",");
    while (st.hasMoreTokens())
    {
      String strTok = st.nextToken().trim();
      int idx = strTok.indexOf('=');
      // idx > 0 skips tokens without '=' and tokens with nothing before it. When a part appears
      // twice, the first occurrence wins.
      if (idx > 0 && strTok.substring(0, idx).trim().equalsIgnoreCase(strPart))
        return strTok.substring(idx + 1).trim();
    }
    return null;
  }

  /**
   * @return the service request named by the qualifier
   * @throws SRFormatException if it is missing or not of the form digits-digits
   */
  static String getSR() throws SRFormatException
  {
    String strSR = getDiagnosticValue("SR");
    // The whole trimmed value must match: "3-123" passes, while "3123", "3-" and "3-12a" fail. A
    // missing SR shows up as the text null in the message.
    if (strSR == null || !strSR.matches("[0-9]+-[0-9]+"))
      throw new SRFormatException("Invalid service request number \"" + strSR
          + "\": use -diagnostic=SR=<number>-<number>,FILE=<package>");
    return strSR;
  }

  static File getStateDir() throws StateCreationException
  {
    // getRequestFile and listRequests both call this, so the directory is created by the first
    // diagnostic command that touches requests.
    File dir = new File(FileSpec.catfile(new String[] { Collector.getCCRConfigHome(), "state", "diagnostic" }));
    // The isDirectory check comes first because mkdirs returns false when nothing needs creating,
    // which would otherwise report an existing directory as a failure.
    if (!dir.isDirectory() && !dir.mkdirs())
      throw new StateCreationException("Unable to create the diagnostic state directory " + dir);
    return dir;
  }

  /**
   * @return the state file of the request for this SR and package
   */
  static File getRequestFile(String strSR, File pkg) throws StateCreationException
  {
    // The file is named from the SR plus the package's base name: SR 3-123 with /tmp/a/p.zip gives
    // 3-123_p.zip.req. The directory part is dropped, so two packages with the same base name
    // share one file.
    return new File(getStateDir(), strSR + "_" + pkg.getName() + REQ_EXT);
  }

  static Properties readRequest(File req) throws StateAccessException, InvalidStateException
  {
    Properties props = new Properties();
    try
    {
      InputStream in = new FileInputStream(req);
      try
      {
        props.load(in);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException e)
    {
      throw new StateAccessException("Unable to read the diagnostic request " + req + ": " + e.getMessage());
    }
    // size and modified only need to be present; their values are not checked to be numeric.
    if (props.getProperty(REQ_SR) == null || props.getProperty(REQ_FILE) == null
        || props.getProperty(REQ_SIZE) == null || props.getProperty(REQ_TIME) == null
        || !(STATE_PENDING.equals(props.getProperty(REQ_STATE)) || STATE_UPLOADED.equals(props.getProperty(REQ_STATE))))
      throw new InvalidStateException("The diagnostic request " + req + " is corrupt; clear it");
    return props;
  }

  static void writeRequest(File req, Properties props) throws StateAccessException
  {
    try
    {
      OutputStream out = new FileOutputStream(req);
      try
      {
        // Rewrites the whole file, writing the comment and a timestamp line before the keys.
        props.store(out, "diagnostic upload request");
      }
      finally
      {
        out.close();
      }
    }
    catch (IOException e)
    {
      throw new StateAccessException("Unable to write the diagnostic request " + req + ": " + e.getMessage());
    }
  }

  /**
   * @return the request files in the state directory whose names start with strPrefix
   */
  static File[] listRequests(String strPrefix) throws StateCreationException, StateAccessException
  {
    // listFiles returns null when the directory cannot be read, and that becomes
    // StateAccessException rather than an empty result.
    File[] reqs = getStateDir().listFiles();
    if (reqs == null)
      throw new StateAccessException("Unable to list the diagnostic state directory");
    java.util.List list = new java.util.ArrayList();
    for (int i = 0; i < reqs.length; i++)
      if (reqs[i].getName().startsWith(strPrefix) && reqs[i].getName().endsWith(REQ_EXT))
        list.add(reqs[i]);
    return (File[]) list.toArray(new File[list.size()]);
  }
}
