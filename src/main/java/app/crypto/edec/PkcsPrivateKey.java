/*
 * Private key that holds parsed key info plus attributes and builds its PKCS#8 encoding only when
 * first asked, caching it in encoded. equals and hashCode both work from that encoding, so two
 * separate instances with the same bytes are equal and hash alike.
 */
package app.crypto.edec;

import app.bytes.ArrayUtil;
import keyinfo.PrivateKeyInfoBuilder;

import asn1.EncodableSet;

import keyparams.EncodedPrivateKey;

import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

public final class PkcsPrivateKey implements PrivateKey, Key
{
    public transient String algorithm;
    public transient byte[] encoded;
    public transient EncodedPrivateKey keyInfo;
    public transient EncodableSet params;

    public final boolean equals(final Object o) {
        return o == this || (o instanceof PkcsPrivateKey && Arrays.equals(this.getEncoded(), ((PkcsPrivateKey)o).getEncoded()));
    }

    @Override
    public final String getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public final byte[] getEncoded() {
        // The encoding is built at most once while it succeeds. If building throws, encoded stays
        // null, so the next call tries again.
        if (this.encoded == null) {
            // Key info flagged as not private is rejected before any encoding is attempted, and
            // nothing is cached.
            if (!keyInfo.isPrivate) {
                throw new IllegalArgumentException("public key found");
            }
            byte[] instance;
            try {
                instance = PrivateKeyInfoBuilder.toPrivateKeyInfo(keyInfo, params).getEncoded();
            }
            catch (Exception ex) {
                instance = null;
            }
            this.encoded = instance;
        }
        return ArrayUtil.copyOf(this.encoded);
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final int hashCode() {
        return ArrayUtil.hash(this.getEncoded());
    }
}
