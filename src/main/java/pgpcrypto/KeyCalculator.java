package pgpcrypto;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import pgp.KeyRingFormatException;

/**
 * Computes OpenPGP key fingerprints and key ids (RFC 9580 section 5.5.4) for key packets up to
 * the given version: v4 is SHA-1 over 0x99, a 2-byte length and the public key body, the id its
 * last 8 bytes; v5 and v6 are SHA-256 over 0x9A or 0x9B and a 4-byte length, the id the first 8.
 */
public final class KeyCalculator {
    public final int maxVersion;

    public KeyCalculator(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public byte[] fingerprint(byte[] publicBody) throws IOException {
        int version = publicBody.length > 0 ? publicBody[0] & 0xff : 0;
        if (version < 4 || version > maxVersion || version > 6) {
            throw new KeyRingFormatException("unsupported key version " + version);
        }
        try {
            MessageDigest digest = MessageDigest.getInstance(version == 4 ? "SHA-1" : "SHA-256");
            int n = publicBody.length;
            if (version == 4) {
                digest.update(new byte[] {(byte) 0x99, (byte) (n >> 8), (byte) n});
            } else {
                digest.update(new byte[] {(byte) (version == 5 ? 0x9a : 0x9b), (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
            }
            return digest.digest(publicBody);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    public long keyId(byte[] publicBody) throws IOException {
        byte[] fp = fingerprint(publicBody);
        int from = (publicBody[0] & 0xff) == 4 ? fp.length - 8 : 0;
        long id = 0;
        for (int i = from; i < from + 8; i++) {
            id = (id << 8) | (fp[i] & 0xff);
        }
        return id;
    }
}
