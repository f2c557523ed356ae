/*
 * Holds the login, support identifier, country code and description for one draft request.
 * validateRequirements rebuilds the error text that getErrorMsg returns. makeDraftSR posts the
 * description as a UTF-8 body to the create_draft path and returns the server's reply; it does not
 * call validateRequirements itself. connect and reportError are package-level helpers that
 * DiagPkgUpload also uses, so a change to them affects uploads as well.
 */
package oracle.sysman.da.mos;

import HTTPClient.ProtocolNotSuppException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;

import oracle.sysman.da.common.Constants;
import oracle.sysman.da.common.DiagAssistMsgID;
import oracle.sysman.da.common.Logger;
import oracle.sysman.da.utils.StringUtils;
import oracle.sysman.emSDK.util.http.ChangePasswordException;
import oracle.sysman.emSDK.util.http.EMHTTPConnection;
import oracle.sysman.emSDK.util.http.EMHTTPException;
import oracle.sysman.emSDK.util.http.LoginFailureException;

/**
 * Creates a draft service request in My Oracle Support for the support
 * identifier (CSI) and country given; the server answers with the new SR number.
 */
public class CreateDraftServiceRequest extends Constants
{
	protected final Logger logger = Logger.getInstance(getClass());
	private String mosUser = "";
	private String mosPassword = "";
	private String csi = "";
	private int countryCode = 840;
	private String description = "";
	private StringBuffer errorMsg = new StringBuffer();

	public CreateDraftServiceRequest(String user, String pw, String csi, int countryCode, String description) {
		this.mosUser = user;
		this.mosPassword = pw;
		this.csi = csi;
		this.countryCode = countryCode;
		this.description = description;
	}

	public boolean validateRequirements() {
		// A fresh buffer on each call keeps messages from an earlier check from carrying over;
		// every missing field is reported, not just the first.
		errorMsg = new StringBuffer();
		if(StringUtils.isEmpty(mosUser)){
			errorMsg.append("Missing MOS Login ID\n");
		}
		if(StringUtils.isEmpty(mosPassword)){
			errorMsg.append("Missing MOS Password\n");
		}
		if(StringUtils.isEmpty(csi)){
			errorMsg.append("Missing CSI\n");
		}
		if(StringUtils.isEmpty(description)){
			errorMsg.append("Missing SR Problem Summary\n");
		}
		return errorMsg.length() == 0;
	}

	/**
	 * Gives the text of the last validateRequirements call, and is empty before any call.
	 */
	public String getErrorMsg() {
		return errorMsg.toString();
	}

	/**
	 * @return "OK: <sr number>" on success, otherwise "ERROR: <reason>"
	 */
	public String makeDraftSR() {
		// Declared outside the try so that the error report can include the URL, which is still
		// empty if encoding fails first.
		String url = "";
		try {
			// csi is URL-encoded because it goes into the query, e.g. "12 34" becomes "12+34";
			// countryCode is an int and needs no encoding.
			url = "/CSP/main/sr?cmd=create_draft&csi=" + URLEncoder.encode(csi, "UTF-8")
			    + "&country=" + countryCode;
			Debug("makeDraftSR URL: " + url);
			// A new connection is opened for each request.
			byte[] resp = connect(mosUser, mosPassword).doPost(url,
			    new ByteArrayInputStream(description.getBytes("UTF-8")));
			// The reply is decoded as UTF-8 and trimmed, e.g. a reply of "42\n" gives "OK: 42".
			return "OK: " + new String(resp, "UTF-8").trim();
		} catch (EMHTTPException e) {
			// Both catch branches go through reportError, which picks the message by exception
			// type.
			return reportError(logger, url, e);
		} catch (IOException e) {
			return reportError(logger, url, e);
		}
	}

	/**
	 * A connection to the server of the setting mos.url, through the configured proxy.
	 */
	static EMHTTPConnection connect(String user, String pw) throws ProtocolNotSuppException {
		DaDownload mos = new DaDownload();
		// The scheme and port are fixed at https and 443; the host comes from DaDownload's mos.url
		// setting.
		EMHTTPConnection con = new EMHTTPConnection("https", mos.getMosUrl(), 443,
		    user, pw.toCharArray(), new Object());
		if(!StringUtils.isEmpty(mos.getProxyHost())){
			// A proxy is set only when a host is configured, and its port must then parse as an
			// integer or NumberFormatException is thrown.
			con.setCurrentProxy(mos.getProxyHost(), Integer.parseInt(mos.getProxyPort()));
		}
		return con;
	}

	static String reportError(Logger log, String url, Exception e) {
		log.error(DiagAssistMsgID.ERROR, new Object[]{"ERROR: " + url + ": " + e});
		// These two types are checked first, so they always get the login message.
		if(e instanceof LoginFailureException || e instanceof ChangePasswordException){
			return "ERROR: Login Failure to Oracle Support (MOS).";
		}
		if(e instanceof EMHTTPException){
			EMHTTPException he = (EMHTTPException) e;
			// Other HTTP failures report the status and reason, e.g. "...request failed: 404 Not
			// Found".
			return "ERROR: Oracle Support (MOS) request failed: " + he.getStatusCode() + " " + he.getReason();
		}
		// Any other exception reports only its message, giving "ERROR: null" when it has none.
		return "ERROR: " + e.getMessage();
	}
}
