/*
 * Presents parsed private-key parameters as a standard PrivateKey. Its PKCS#8 encoding is rebuilt
 * from keyInfo and keyParams on every getEncoded call and is never cached. equals and hashCode
 * both go through that encoding, so two keys with identical encodings are equal.
 * KeyFactory.generatePrivate fills all three fields right after the no-argument constructor.
 */
package app.crypto.jca;

import app.bytes.ArrayUtil;
import asn1.EncodableSet;

import keyparams.PrivateKeyParams;

import keyinfo.PrivateKeyInfoBuilder;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

public final class PrivateKeyImpl implements PrivateKey, Key {

    public transient PrivateKeyParams keyInfo;
    public transient EncodableSet keyParams;
    public transient String algorithm;

    public PrivateKeyImpl() {
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof PrivateKeyImpl) {
            PrivateKeyImpl that = (PrivateKeyImpl) o;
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
        try {
            privateinfo.PrivateKeyInfo pki = PrivateKeyInfoBuilder.toPrivateKeyInfo(keyInfo, keyParams);
            return pki.getEncoded();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        return ArrayUtil.hash(getEncoded());
    }

}
