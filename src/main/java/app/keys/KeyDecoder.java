/*
 * Turns encoded key info structures into Java PrivateKey and PublicKey objects. Either method may
 * fail with an IOException.
 */
package app.keys;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;

import publicinfo.PublicKeyInfo;

public interface KeyDecoder {
    PrivateKey decodePrivate(privateinfo.PrivateKeyInfo privateKeyInfo) throws IOException;

    PublicKey decodePublic(PublicKeyInfo publicKeyInfo) throws IOException;
}
