/*
 * Converts a parsed SubjectPublicKeyInfo into key parameters by branching on the algorithm
 * identifier. An id-ecPublicKey entry must name a known curve through namedCurve. Its bit string
 * is then decoded into a curve point by LazyKeyEncoding, and PublicKeyParams checks that point
 * against the curve. Ed25519 and X25519 entries keep their 32 raw bytes in an EncodedPublicKey.
 * Every rejection, including a constructor's IllegalArgumentException, reaches the caller as
 * IOException.
 */
package keyparse;

import app.crypto.keys.CurveOids;
import app.crypto.keys.LazyKeyEncoding;

import asn1.BitStringValue;
import asn1.ObjectIdentifier;

import keybase.KeyInfoBase;

import keyparams.AlgorithmId;
import keyparams.EncodedPublicKey;
import keyparams.ParameterSet;
import keyparams.PublicKeyParams;

import publicinfo.PublicKeyInfo;

import java.io.IOException;

/**
 * Turns a SubjectPublicKeyInfo into key parameters: EC keys on a known named curve become
 * PublicKeyParams, Ed25519 and X25519 keys become EncodedPublicKey.
 */
public final class PublicKeyParser {

    private PublicKeyParser() {
    }

    public static KeyInfoBase parse(PublicKeyInfo info) throws IOException {
        AlgorithmId algorithm = info.algorithm;
        BitStringValue bits = info.keyData;
        // The key bytes are used whole, so a bit string with unused trailing bits (padBits 3, say)
        // is refused before any algorithm is looked at.
        if (bits.padBits != 0) {
            throw new IOException("public key bits do not fill whole bytes");
        }
        if (algorithm.oid.sameAs(CurveOids.EC_PUBLIC_KEY)) {
            ParameterSet set = namedCurve(algorithm);
            try {
                return new PublicKeyParams(set,
                        new LazyKeyEncoding(set.curve(), bits.data).getPublicKey());
            } catch (IllegalArgumentException e) {
                // Wrapping keeps IOException as parse's only failure type, with the original
                // exception attached as the cause.
                throw new IOException("invalid EC public key: " + e.getMessage(), e);
            }
        }
        if (algorithm.oid.sameAs(oids.RawKeyOids.ED25519)
                || algorithm.oid.sameAs(oids.RawKeyOids.X25519)) {
            // Any non-null parameters value is refused for these two algorithms.
            if (algorithm.parameters != null) {
                throw new IOException("parameters must be absent for " + algorithm.oid);
            }
            // A 31- or 33-byte key is refused here, before any EncodedPublicKey is built.
            if (bits.data.length != 32) {
                throw new IOException("public key must be 32 bytes, not " + bits.data.length);
            }
            return new EncodedPublicKey(algorithm, bits.data);
        }
        throw new IOException("unsupported public key algorithm " + algorithm.oid);
    }

    /** The known named curve that an id-ecPublicKey identifier's parameters name. */
    public static ParameterSet namedCurve(AlgorithmId algorithm) throws IOException {
        // A null parameters value, or one that is not an object identifier, fails this instanceof
        // test and is refused.
        if (!(algorithm.parameters instanceof ObjectIdentifier)) {
            throw new IOException("EC key without a named curve");
        }
        ParameterSet set = ParameterSet.forOid((ObjectIdentifier) algorithm.parameters);
        // forOid gives null for an identifier it has no parameter set for, and that becomes an
        // IOException here.
        if (set == null) {
            throw new IOException("unknown named curve " + algorithm.parameters);
        }
        return set;
    }
}
