package oracle.sysman.da.security;

import java.io.File;
import java.security.SecureRandom;
import java.util.Properties;

import oracle.sysman.da.model.PropertiesManager;
import oracle.sysman.da.utils.OsUtils;

/**
 * DaWallet: the encrypted property store of the Diagnostic Assistant. Values are
 * encrypted with Crypt and kept in config/da_wallet.properties of the output
 * directory; the wallet's random key sits in config/da_wallet.key beside it.
 */
public class DaWallet {

    private static final String KEY_CHARS =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /** Marks a value decrypted with the right key. */
    private static final String MARK = "DAW:";
    private static DaWallet s_instance = null;

    private final String m_walletFile;
    private final String m_key;
    private final Crypt m_crypt = new Crypt();
    private final Properties m_props;

    private DaWallet(String configDir) {
        m_walletFile = configDir + File.separator + "da_wallet.properties";
        String keyFile = configDir + File.separator + "da_wallet.key";
        String key = OsUtils.readFile(keyFile);
        if (key == null || key.trim().length() == 0) {
            key = new String(generateRandomKey(16));
            OsUtils.writeFile(keyFile, key);
            new File(keyFile).setReadable(false, false);
            new File(keyFile).setReadable(true, true);
        }
        m_key = key.trim();
        m_props = OsUtils.getPropertiesFile(m_walletFile);
    }

    public static synchronized DaWallet getInstance() {
        if (s_instance == null)
            s_instance = new DaWallet(PropertiesManager.getInstance().getOutputDirectory()
                                      + File.separator + "config");
        return s_instance;
    }

    /**
     * A random key of letters and digits. Needs nothing else of the assistant.
     */
    public static char[] generateRandomKey(int length) {
        SecureRandom random = new SecureRandom();
        char[] key = new char[length];
        for (int i = 0; i < length; i++)
            key[i] = KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length()));
        return key;
    }

    /**
     * Stores a value encrypted; 0 when it was written, 1 otherwise.
     */
    public synchronized int setProperty(String name, String value) {
        if (name == null || value == null)
            return 1;
        m_props.setProperty(name, m_crypt.encrypt(MARK + value, m_key));
        return save();
    }

    /**
     * The decrypted value, or null when it is not in the wallet.
     */
    public synchronized String getProperty(String name) {
        String enc = name == null ? null : m_props.getProperty(name);
        if (enc == null)
            return null;
        String value = m_crypt.decrypt(enc, m_key);
        return value != null && value.startsWith(MARK) ? value.substring(MARK.length()) : null;
    }

    public synchronized void removeProperty(String name) {
        if (name != null && m_props.remove(name) != null)
            save();
    }

    private int save() {
        java.io.StringWriter w = new java.io.StringWriter();
        try {
            m_props.store(w, "Diagnostic Assistant wallet (encrypted values)");
        } catch (java.io.IOException e) {
            return 1;
        }
        OsUtils.writeFile(m_walletFile, w.toString());
        return new File(m_walletFile).canRead() ? 0 : 1;
    }
}
