package oracle.sysman.da.security;

import oracle.sysman.da.common.DaException;
import oracle.sysman.da.model.ErrorObj;

/**
 *
 *   Encrypts and decrypts strings and byte arrays in 8-byte blocks, with helpers to convert
 *   between byte arrays and hex strings.
 */
public class Crypt {
    /** The cipher to do the real work */
    private BlockCipher cipher = new BlockCipher();

    /**
     *
     * String wrapper for encrypt, returning the result as a hex string
     */
    public String encrypt(String in, String key) {
        if (in == null || in.length() <= 0 || key == null) {
            return in;
        }
        return byteArrayToAsciiString(encryptAsByteArray(in, key));
    }

    /**
     *   Encrypts the bytes of a string with the bytes of the key.
     *
     */
    public byte[] encryptAsByteArray(String in, String key) {
        if (in == null) {
            return new byte[0];
        }
        if (in.length() <= 0 || key == null) {
            return in.getBytes();
        }
        return encryptAsByteArray(in.getBytes(), key.getBytes());
    }

    /**
     *   Byte array flavor of encrypt - essentially does the real work (once a string or byte array has been turned into bytes)
     */
    public synchronized byte[] encryptAsByteArray(byte[] byteBlocks, byte[] bkey) {
        if (byteBlocks == null) {
            return new byte[0];
        }
        if (byteBlocks.length <= 0 || bkey == null) {
            return byteBlocks;
        }

        byteBlocks = padToBlock(byteBlocks, (byte) 0);
        bkey = padToBlock(bkey, (byte) 32);

        int nByteBlocks = byteBlocks.length;

        // only the first 8 bytes of the key are used
        byte[] binKey = new byte[8];
        for (int i = 0; i < 8; i++) {
            binKey[i] = bkey[i];
        }

        cipher.init(binKey);

        CipherBlocks cb = new CipherBlocks(byteBlocks);
        byte[] b;

        for (int i = 0; i < nByteBlocks; i = i + 8) {
            b = cb.nextBlock();
            try {
                cipher.encryptBlock(b, 1);
            } catch (DaException e) {
                System.out.println("Caught cryptException");
            }
            cb.storeBlock(b);
        }

        cipher.reset();

        return cb.toByteArray();
    }

    /**
     *   String wrapper for decrypt; the input is a hex string.
     */
    public synchronized String decrypt(String in, String key) {
        if (in == null || in.length() <= 0 || key == null) {
            return in;
        }

        byte[] asb = asciiStringToByteArray(in);
        String out = new String(decryptAsByteArray(asb, key.getBytes()));
        return out;
    }

    /**
     *   Byte array flavor of decrypt. Trailing zero padding is removed from the result.
     *
     */
    public synchronized byte[] decryptAsByteArray(byte[] in, byte[] bkey) {
        if (in == null) {
            return new byte[0];
        }
        if (in.length <= 0 || bkey == null) {
            return in;
        }
        bkey = padToBlock(bkey, (byte) 32);

        int nByteBlocks = in.length;

        // only the first 8 bytes of the key are used
        byte[] binKey = new byte[8];
        for (int i = 0; i < 8; i++) {
            binKey[i] = bkey[i];
        }

        cipher.init(binKey);

        CipherBlocks cb = new CipherBlocks(in);
        byte[] b;

        for (int i = 0; i < nByteBlocks; i = i + 8) {
            b = cb.nextBlock();
            try {
                cipher.decryptBlock(b, 1);
            } catch (ErrorObj obj) {
                System.out.println("Caught cryptException");
            }
            cb.storeBlock(b);
        }

        cipher.reset();

        return trimTrailing(cb.toByteArray(), (byte) 0);
    }

    public void close() {
        cipher.reset();
        cipher = null;
    }

    /** Removes trailing padding characters */
    private byte[] trimTrailing(byte[] trimmableArray, byte paddingChar) {
        int trimmedLength = 0;
        for (int i = trimmableArray.length - 1; i >= 0; i--) {
            if (trimmableArray[i] != paddingChar) {
                trimmedLength = i + 1;
                i = -1; // stop the loop
            }
        }

        if (trimmedLength == trimmableArray.length) {
            // nothing to trim
            return trimmableArray;
        }

        if ((trimmedLength == 0)) {
            return new byte[trimmedLength];
        }

        byte[] trimmedArray = new byte[trimmedLength];
        System.arraycopy(trimmableArray, 0, trimmedArray, 0, trimmedLength);
        return trimmedArray;
    }

    /**
     *   Pads a byte array with padChar up to the next multiple of the 8-byte block size.
     */
    private byte[] padToBlock(byte b[], byte padChar) {
        byte[] retArray = null;
        int origLength = 0;
        int paddedLength = 0;
        int padLength = 0;
        origLength = b.length;
        if (origLength < 8) {
            padLength = 8 - origLength;
        } else {
            int remainder = (origLength % 8);
            if (remainder > 0) {
                padLength = 8 - remainder;
            }
        }
        if (padLength == 0) {
            return b;
        }

        retArray = new byte[origLength + padLength];

        for (int i = 0; i < b.length; i++) {
            retArray[i] = b[i];
        }
        paddedLength = origLength + padLength;

        for (int i = origLength; i < paddedLength; i++) {
            retArray[i] = padChar;
        }
        return retArray;
    }

    /**
     *   Hex digit conversion helpers
     */
    private static char lowNibbleChar(byte b) {
        return Character.forDigit(b & 0x0F, 16);
    }

    private static char highNibbleChar(byte b) {
        return Character.forDigit(b >>> 4 & 0x0F, 16);
    }

    private static byte hexPairToByte(char a, char b) {
        byte nibbleA = (byte) Character.digit(a, 16);
        byte nibbleB = (byte) Character.digit(b, 16);
        byte c = (byte) ((nibbleA << 4) | (nibbleB & 0x0F));
        return (byte) c;
    }

    public static byte[] asciiStringToByteArray(String asciiBytes) {
        if (asciiBytes.length() % 2 != 0) {
            asciiBytes = "0" + asciiBytes;
        }
        int bbLength = 0;
        bbLength = asciiBytes.length();
        byte[] binBytes = new byte[bbLength / 2]; /// Binary byte array is half the size of the ASCII "binary" string
        char[] cBytes = new char[bbLength];
        asciiBytes.getChars(0, bbLength, cBytes, 0);
        for (int i = 0; i < binBytes.length; i++) {
            binBytes[i] = hexPairToByte(cBytes[i * 2], cBytes[(i * 2) + 1]);
        }
        return binBytes;
    }

    public static String byteArrayToAsciiString(byte[] binBytes) {
        StringBuffer sb = new StringBuffer((binBytes.length) * 2);
        for (int i = 0; i < binBytes.length; i++) {
            sb.append(highNibbleChar(binBytes[i]));
            sb.append(lowNibbleChar(binBytes[i]));
        }
        return sb.toString();
    }

}
