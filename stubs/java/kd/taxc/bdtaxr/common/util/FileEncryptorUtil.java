// Replacement for the sister library's file encryptor: XOR with a fixed key, so the same call encrypts and decrypts.
package kd.taxc.bdtaxr.common.util;

import java.nio.charset.StandardCharsets;

public class FileEncryptorUtil {
    private static final byte[] KEY = "tpo-export-file-key".getBytes(StandardCharsets.US_ASCII);

    /** A new array. */
    public static byte[] encryptDecryptFile(byte[] bytes) {
        byte[] out = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            out[i] = (byte) (bytes[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
