/*
 * Public key that wraps parsed key info and produces its X.509 encoding through PublicKeyEncoder
 * on first use, caching the bytes in encoded. equals and hashCode compare and hash those bytes, so
 * instances with identical encodings are interchangeable.
 */
package app.crypto.edec;

import app.bytes.ArrayUtil;
import keyparams.EncodedPublicKey;

import publickeys.PublicKeyEncoder;

import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

public final class X509PublicKey implements PublicKey, Key
{
    public transient String algorithm;
    public transient byte[] encoded;
    public transient EncodedPublicKey keyInfo;

    public final boolean equals(final Object o) {
        return o == this || (o instanceof X509PublicKey && Arrays.equals(this.getEncoded(), ((X509PublicKey)o).getEncoded()));
    }

    @Override
    public final String getAlgorithm() {
        return this.algorithm;
    }

    @Override
    public final byte[] getEncoded() {
        if (this.encoded == null) {
            // Encoded only when no bytes are cached yet; encoded can also be set directly, and the
            // encoder is then never called.
            this.encoded = PublicKeyEncoder.encodePublicKey(this.keyInfo);
        }
        return ArrayUtil.copyOf(this.encoded);
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final int hashCode() {
        return ArrayUtil.hash(this.getEncoded());
    }
}
