/*
 * Presents the identities held by an RdaAgent to JSch as an identity repository, so JSch can list,
 * add and remove keys and have data signed. getIdentities wraps each agent identity in a JSch
 * Identity that keeps only its public key blob and sends signing requests back to the agent with
 * that blob. add, remove and removeAll are passed straight to the agent.
 */
package oracle.sysman.da.rda.jsch;

public class RdaIdentityCache implements com.jcraft.jsch.IdentityRepository
{

private RdaAgent agent;

/**
 * Keep the agent that holds the identities.
 */
public RdaIdentityCache(RdaAgent agent)
{
	this.agent = agent;
}


/*
 * @implements
 */
public boolean add(byte[] identity)
{
	return agent.addIdentity(identity);
}

/*
 * @implements
 */
public java.util.Vector getIdentities()
{
	java.util.Vector v = new java.util.Vector();

	RdaIdentity[] collection = agent.getIdentities();
	for(int i = 0; i < collection.length; i++)
	{
		// Declared final so the anonymous Identity below can capture it.
		final RdaIdentity identity = collection[i];
		v.addElement(new com.jcraft.jsch.Identity(){
			byte[] publicKey = identity.getPublicKey();
			// The algorithm name is the first string that RdaBuffer reads from the public key
			// blob.
			String algName = new String((new RdaBuffer(publicKey)).getString());
			// Always reports success and ignores the passphrase.
			public boolean setPassphrase(byte[] passphrase) throws com.jcraft.jsch.JSchException
			{
				return true;
			}
			public byte[] getPublicKeyBlob()
			{
				return publicKey;
			}
			public byte[] getSignature(byte[] data)
			{
				return RdaIdentityCache.this.agent.sign(publicKey, data);
			}
			public boolean decrypt()
			{
				return true;
			}
			public String getAlgName()
			{
				return algName;
			}
			public String getName()
			{
				return "";
			}
			public boolean isEncrypted()
			{
				return false;
			}
			public void clear()
			{
			}
		});
	}

	return v;
}

/*
 * @implements
 */
public String getName()
{
	return "RdaAgent";
}

/*
 * @implements
 */
public int getStatus()
{
	return RUNNING;
}

/*
 * @implements
 */
public boolean remove(byte[] blob)
{
	return agent.removeIdentity(blob);
}

/*
 * @implements
 */
public void removeAll()
{
	agent.removeAllIdentities();
}


}
