/*
 * Presents parsed public-key parameters as a standard PublicKey. Its X.509 encoding is built from
 * keyInfo on the first request and kept in encoded. equals and hashCode compare and hash whatever
 * getEncoded returns.
 */
package app.crypto.jca;

import app.bytes.ArrayUtil;
import publickeys.PublicKeyEncoder;

import keyparams.PublicKeyParams;

import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class PublicKeyImpl implements PublicKey, Key {

    public transient PublicKeyParams keyInfo;
    public transient String algorithm;
    public transient byte[] encoded;

    public PublicKeyImpl() {
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PublicKeyImpl) {
            PublicKeyImpl that = (PublicKeyImpl) o;
            return Arrays.equals(this.getEncoded(), that.getEncoded());
        }
        return false;
    }

    @Override
    public final String getAlgorithm() {
        return algorithm;
    }

    @Override
    public final byte[] getEncoded() {
        // The field is read once into a local so the null check and the later use see the same
        // array. The method is not synchronized, so simultaneous first calls may each build the
        // encoding.
        byte[] enc = encoded;
        if (enc == null) {
            encoded = enc = PublicKeyEncoder.encodePublicKey(keyInfo);
        }
        return ArrayUtil.copyOf(enc);
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final int hashCode() {
        return ArrayUtil.hash(getEncoded());
    }

}
