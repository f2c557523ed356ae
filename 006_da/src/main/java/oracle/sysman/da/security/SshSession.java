package oracle.sysman.da.security;

import java.io.File;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

/**
 * SshSession: the connection settings of an SSH client (user, password, host, port,
 * private key file) and the JSch session opened with them.
 */
public class SshSession {

    private String m_username = null;
    private String m_password = null;
    private String m_host = null;
    private int m_port = 22;
    private String m_privateKeyFile = null;
    private String m_externalProcessAuthorizedKey = null;

    public String getUsername() { return m_username; }
    public void setUsername(String username) { m_username = username; }

    public String getPassword() { return m_password; }
    public void setPassword(String password) { m_password = password; }

    public String getHost() { return m_host; }
    public void setHost(String host) { m_host = host; }

    public void setPort(int port) { m_port = port; }

    public String getPrivateKeyFile() { return m_privateKeyFile; }
    public void setPrivateKeyFile(String privateKeyFile) { m_privateKeyFile = privateKeyFile; }

    /**
     * The authorization cookie handed over by the process that started this client.
     */
    public void setExternalProcessAuthorizedKey(String key) { m_externalProcessAuthorizedKey = key; }

    /**
     * Connects to the host with the key file and/or password. A host kept in the user's
     * ~/.ssh/known_hosts must show the key kept there; the key of a host not yet kept is
     * taken, and added to that file when it exists.
     */
    public Session openSession() throws JSchException {
        JSch jsch = new JSch();
        jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
        if (m_privateKeyFile != null)
            jsch.addIdentity(m_privateKeyFile);
        Session session = jsch.getSession(m_username, m_host, m_port);
        if (m_password != null)
            session.setPassword(m_password);
        HostKey[] known = jsch.getHostKeyRepository().getHostKey(m_port == 22 ? m_host : "[" + m_host + "]:" + m_port, null);
        session.setConfig("StrictHostKeyChecking", known.length > 0 ? "yes" : "no");
        session.connect();
        return session;
    }
}
