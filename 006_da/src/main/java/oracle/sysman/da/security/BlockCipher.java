package oracle.sysman.da.security;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import oracle.sysman.da.common.DaException;
import oracle.sysman.da.model.ErrorObj;

/**
 *
 *   The 8-byte block cipher behind Crypt: DES in ECB mode, from the JDK.
 *   Blocks are encrypted and decrypted in place.
 */
public class BlockCipher {
    private static final int BLOCK_SIZE = 8;

    /** The key set by init */
    private SecretKeySpec key;

    public void init(byte[] binKey) {
        key = new SecretKeySpec(binKey, 0, BLOCK_SIZE, "DES");
    }

    /** Encrypts the first nBlocks 8-byte blocks of b in place */
    public void encryptBlock(byte[] b, int nBlocks) {
        try {
            crypt(Cipher.ENCRYPT_MODE, b, nBlocks);
        } catch (GeneralSecurityException e) {
            throw new DaException(e);
        }
    }

    /** Decrypts the first nBlocks 8-byte blocks of b in place */
    public void decryptBlock(byte[] b, int nBlocks) {
        try {
            crypt(Cipher.DECRYPT_MODE, b, nBlocks);
        } catch (GeneralSecurityException e) {
            ErrorObj err = new ErrorObj();
            err.initCause(e);
            throw err;
        }
    }

    public void reset() {
        key = null;
    }

    private void crypt(int mode, byte[] b, int nBlocks) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(mode, key);
        int len = nBlocks * BLOCK_SIZE;
        cipher.doFinal(b, 0, len, b, 0);
    }
}
