/*
 * Holds the login, service request number and one local file. validateRequirements collects every
 * problem for getErrorMsg. uploadSRFile streams the file as the POST body through
 * CreateDraftServiceRequest.connect and maps failures with its reportError, without validating on
 * its own.
 */
package oracle.sysman.da.mos;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.utils.StringUtils;
import oracle.sysman.emSDK.util.http.EMHTTPException;

/**
 * Uploads one file to a service request in My Oracle Support.
 */
public class DiagPkgUpload extends Constants
{
	protected final Logger logger = Logger.getInstance(getClass());
	private String mosUser = "";
	private String mosPassword = "";
	private String srNumber = "";
	private File uploadFile = null;
	private StringBuffer errorMsg = new StringBuffer();

	public DiagPkgUpload(String user, String pw, String srNumber, File uploadFile) {
		this.mosUser = user;
		this.mosPassword = pw;
		this.srNumber = srNumber;
		this.uploadFile = uploadFile;
	}

	public boolean validateRequirements() {
		errorMsg = new StringBuffer();
		// One message covers a missing login, a missing password, or both.
		if(StringUtils.isEmpty(mosUser) || StringUtils.isEmpty(mosPassword)){
			errorMsg.append("Missing MOS Login ID or Password\n");
		}
		if(StringUtils.isEmpty(srNumber)){
			errorMsg.append("Missing SR Number\n");
		}
		// Null, a directory and an unreadable file are all rejected; a null file shows as "null"
		// in the message.
		if(uploadFile == null || !uploadFile.isFile() || !uploadFile.canRead()){
			errorMsg.append("Cannot read upload file: " + uploadFile + "\n");
		}
		return errorMsg.length() == 0;
	}

	public String getErrorMsg() {
		return errorMsg.toString();
	}

	/**
	 * @return "SUCCESS: <server reply>", otherwise "ERROR: <reason>"
	 */
	public String uploadSRFile() {
		String url = "";
		InputStream in = null;
		try {
			// Only the file's name, not its path, is sent, and both values are URL-encoded, e.g.
			// "my log.zip" becomes "my+log.zip".
			url = "/CSP/main/sr?cmd=upload&sr=" + URLEncoder.encode(srNumber, "UTF-8")
			    + "&file=" + URLEncoder.encode(uploadFile.getName(), "UTF-8");
			Debug("uploadSRFile URL: " + url);
			in = new FileInputStream(uploadFile);
			// If the file is gone by now, FileInputStream throws FileNotFoundException, an
			// IOException, which is reported through reportError.
			byte[] resp = CreateDraftServiceRequest.connect(mosUser, mosPassword).doPost(url, in);
			return "SUCCESS: " + new String(resp, "UTF-8").trim();
		} catch (EMHTTPException e) {
			return CreateDraftServiceRequest.reportError(logger, url, e);
		} catch (IOException e) {
			return CreateDraftServiceRequest.reportError(logger, url, e);
		} finally {
			// The stream is closed on every path, and a failing close is ignored so it cannot
			// replace the result.
			try {
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}
	}
}
