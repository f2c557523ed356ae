package oracle.sysman.da.rda.jsch;

import com.jcraft.jsch.UserInfo;

/**
 * Gives JSch the password and passphrase set for the request, and answers its host key questions:
 * the key of a host not yet in the user's known_hosts is accepted, a key that differs from the one
 * kept there is refused, and a missing known_hosts is not created.
 */
public class RdaUser implements UserInfo {
	private String password = null;
	private String passphrase = null;

	public RdaUser() {
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPassphrase(String passphrase) {
		this.passphrase = passphrase;
	}

	public String getPassword() {
		return password;
	}

	public String getPassphrase() {
		return passphrase;
	}

	public boolean promptPassword(String message) {
		return password != null;
	}

	public boolean promptPassphrase(String message) {
		return passphrase != null;
	}

	public boolean promptYesNo(String message) {
		return message.startsWith("The authenticity of host");
	}

	public void showMessage(String message) {
	}
}
