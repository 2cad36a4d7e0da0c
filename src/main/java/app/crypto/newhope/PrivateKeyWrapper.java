/*
 * Wraps key data and parameters as a Java PrivateKey whose algorithm is "NH" and whose format is
 * "PKCS#8". getEncoded builds a private-key-info structure from keyInfo and keyParams and returns
 * its encoding, or null when encoding throws IOException. equals and hashCode read only
 * keyInfo.data, so keyInfo must be set on both objects before they are compared or hashed.
 */
package app.crypto.newhope;

import asn1.EncodableSet;
import app.keydata.KeyData;
import keyinfo.PrivateKeyInfoBuilder;

import app.bytes.ArrayUtil;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

/**
 * Equality and hash depend only on keyInfo.data after ArrayUtil.copyOf; keyParams is ignored.
 */
public final class PrivateKeyWrapper implements Key, PrivateKey {
    public transient EncodableSet keyParams;
    public transient KeyData keyInfo;

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final String getAlgorithm() {
        return "NH";
    }

    @Override
    public final byte[] getEncoded() {
        try {
            return PrivateKeyInfoBuilder.toPrivateKeyInfo(this.keyInfo, this.keyParams).getEncoded();
        }
        catch (final IOException e) {
            return null;
        }
    }

    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof PrivateKeyWrapper)) {
            return false;
        }
        final PrivateKeyWrapper privateKeyWrapper = (PrivateKeyWrapper)o;
        return Arrays.equals(ArrayUtil.copyOf(this.keyInfo.data), ArrayUtil.copyOf(privateKeyWrapper.keyInfo.data));
    }

    @Override
    public final int hashCode() {
        // Starts from length plus one and folds entries from last to first, multiplying by 257 and
        // XORing only the low 8 bits of each short. For example, data {1} gives (2 * 257) ^ 1 =
        // 515, and a null copy gives 0.
        final short[] values = ArrayUtil.copyOf(this.keyInfo.data);
        if (values == null) {
            return 0;
        }
        int i = values.length;
        int hash = i + 1;
        while (--i >= 0) {
            hash = hash * 257 ^ (values[i] & 0xFF);
        }
        return hash;
    }
}
