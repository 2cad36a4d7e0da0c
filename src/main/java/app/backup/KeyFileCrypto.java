package app.backup;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The exported account key file: "AAKEY1", a random 12-byte nonce, then the key text encrypted
 * with AES-256-GCM (128-bit tag) under the app's key-file key, SHA-256 of KEY_FILE_SECRET.
 */
public final class KeyFileCrypto {
    public static final byte[] MAGIC = "AAKEY1".getBytes(StandardCharsets.US_ASCII);
    public static final String KEY_FILE_SECRET = "AAMail account key file v1";
    private static final int NONCE_LENGTH = 12;

    private KeyFileCrypto() {
    }

    public static byte[] encryptKeyFile(String content) throws GeneralSecurityException {
        byte[] nonce = new byte[NONCE_LENGTH];
        new SecureRandom().nextBytes(nonce);
        byte[] sealed = cipher(Cipher.ENCRYPT_MODE, new GCMParameterSpec(128, nonce)).doFinal(content.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[MAGIC.length + nonce.length + sealed.length];
        System.arraycopy(MAGIC, 0, out, 0, MAGIC.length);
        System.arraycopy(nonce, 0, out, MAGIC.length, nonce.length);
        System.arraycopy(sealed, 0, out, MAGIC.length + nonce.length, sealed.length);
        return out;
    }

    /** The key text of an exported key file; content without the "AAKEY1" header is taken as plain text. */
    public static String decryptKeyFile(byte[] file) throws GeneralSecurityException {
        int start = MAGIC.length + NONCE_LENGTH;
        if (file.length < start || !java.util.Arrays.equals(java.util.Arrays.copyOf(file, MAGIC.length), MAGIC)) {
            return new String(file, StandardCharsets.UTF_8);
        }
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, new GCMParameterSpec(128, file, MAGIC.length, NONCE_LENGTH));
        return new String(cipher.doFinal(file, start, file.length - start), StandardCharsets.UTF_8);
    }

    /** AES-256-GCM under the key-file key, SHA-256 of KEY_FILE_SECRET. */
    private static Cipher cipher(int mode, GCMParameterSpec nonce) throws GeneralSecurityException {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(KEY_FILE_SECRET.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), nonce);
        return cipher;
    }
}
