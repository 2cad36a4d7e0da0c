/*
 * Encodes three kinds of KeyInfoBase as a PrivateKeyInfo. EC parameters become an ECPrivateKey
 * sequence, raw keys have their bytes wrapped as an octet string, and KeyData coefficients are
 * packed into bytes. The checks run in this order, and any other type, or null, ends in an
 * IOException.
 */
package keyinfo;

import app.crypto.keys.CurveOids;
import app.keydata.KeyData;

import asn1.BitStringValue;
import asn1.EncodableList;
import asn1.EncodableSet;
import asn1.IntegerValue;
import asn1.OctetStringValue;
import asn1.SequenceValue;
import asn1.TaggedValue;

import keybase.KeyInfoBase;

import keyparams.AlgorithmId;
import keyparams.EncodedPrivateKey;
import keyparams.PrivateKeyParams;

import privateinfo.PrivateKeyInfo;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Builds the PKCS#8 PrivateKeyInfo of private key parameters, with the given attributes (null for
 * none).
 */
public final class PrivateKeyInfoBuilder {

    private PrivateKeyInfoBuilder() {
    }

    public static PrivateKeyInfo toPrivateKeyInfo(KeyInfoBase key, EncodableSet attributes)
            throws IOException {
        if (key instanceof PrivateKeyParams) {
            PrivateKeyParams ec = (PrivateKeyParams) key;
            // RFC 5915 ECPrivateKey; d is written at the byte length of the curve order
            EncodableList parts = new EncodableList(3);
            // The ECPrivateKey version is always 1.
            parts.add(new IntegerValue(BigInteger.ONE));
            parts.add(new OctetStringValue(fixedLength(ec.d, ec.parameters.curveParameters().scalarLength()), 0));
            // The optional [1] publicKey is left out when no public point is known.
            if (ec.publicPoint != null) {
                parts.add(TaggedValue.explicit(1, new BitStringValue(0, ec.publicPoint.getEncoded())));
            }
            // The algorithm is id-ecPublicKey, with the curve's OID as its parameters.
            return new PrivateKeyInfo(new AlgorithmId(CurveOids.EC_PUBLIC_KEY, ec.parameters.oid),
                    new SequenceValue(parts, false).getEncoded(), attributes);
        }
        if (key instanceof EncodedPrivateKey) {
            EncodedPrivateKey raw = (EncodedPrivateKey) key;
            // The key's bytes are cloned, so the encoding does not share the key's array.
            return new PrivateKeyInfo(raw.algorithm,
                    new OctetStringValue(raw.keyData.clone(), 0).getEncoded(), attributes);
        }
        if (key instanceof KeyData) {
            // each coefficient as two little-endian bytes
            short[] data = ((KeyData) key).data;
            // For example, 0x1234 packs as 0x34, 0x12, and -1 packs as 0xFF, 0xFF, because the
            // sign-extended int is shifted and then cut to a byte.
            byte[] packed = new byte[data.length * 2];
            for (int i = 0; i < data.length; i++) {
                packed[2 * i] = (byte) data[i];
                packed[2 * i + 1] = (byte) (data[i] >>> 8);
            }
            return new PrivateKeyInfo(new AlgorithmId(KeyData.OID, null),
                    new OctetStringValue(packed, 0).getEncoded(), attributes);
        }
        throw new IOException("cannot encode " + (key == null ? "null" : key.getClass().getName())
                + " as a private key");
    }

    /**
     * toByteArray can add a leading zero sign byte or return fewer bytes than the scalar length.
     * The lowest length bytes are copied right-aligned with zero padding in front. A 32-byte
     * scalar with its top bit set comes back as 33 bytes and loses the zero; a 31-byte value gains
     * one zero in front.
     */
    private static byte[] fixedLength(BigInteger value, int length) {
        byte[] raw = value.toByteArray();
        byte[] fixed = new byte[length];
        int copy = Math.min(raw.length, length);
        System.arraycopy(raw, raw.length - copy, fixed, length - copy, copy);
        return fixed;
    }
}
