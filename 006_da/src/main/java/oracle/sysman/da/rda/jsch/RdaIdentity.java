package oracle.sysman.da.rda.jsch;

/**
 * A public key held by the authentication agent: the key blob and its comment, as the agent
 * lists them.
 */
public class RdaIdentity {
	private byte[] publicKey;
	private byte[] comment;

	public RdaIdentity(byte[] publicKey, byte[] comment) {
		this.publicKey = publicKey;
		this.comment = comment;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}
}
