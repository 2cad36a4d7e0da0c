package app.keys;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

import v7.b_2;

/**
 * Decodes key info into java.security keys; both methods may throw IOException.
 */
public interface KeyDecoder {
    PrivateKey decodePrivate(s7.b_2 privateKeyInfo) throws IOException;

    PublicKey decodePublic(b_2 publicKeyInfo) throws IOException;
}
