/*
 * Turns key parameter objects into SubjectPublicKeyInfo DER bytes. EC parameters become
 * id-ecPublicKey with the curve OID as parameters and the encoded point as key data; an
 * EncodedPublicKey reuses its own algorithm and raw key bytes. Any other kind, or a failure while
 * encoding, returns null instead of throwing.
 */
package publickeys;

import app.crypto.keys.CurveOids;

import asn1.BitStringValue;

import keybase.KeyInfoBase;

import keyparams.AlgorithmId;
import keyparams.EncodedPublicKey;
import keyparams.PublicKeyParams;

import publicinfo.PublicKeyInfo;

import java.io.IOException;

/**
 * X.509 SubjectPublicKeyInfo bytes of public key parameters.
 */
public final class PublicKeyEncoder {

    private PublicKeyEncoder() {
    }

    /** The DER encoding, or null when the parameters are of no known public-key kind. */
    public static byte[] encodePublicKey(KeyInfoBase key) {
        PublicKeyInfo info;
        if (key instanceof PublicKeyParams) {
            PublicKeyParams ec = (PublicKeyParams) key;
            // Putting the curve OID in the parameters produces the named-curve form that
            // KeyFactoryBase.checkAlgorithm accepts.
            info = new PublicKeyInfo(new AlgorithmId(CurveOids.EC_PUBLIC_KEY, ec.parameters.oid),
                    new BitStringValue(0, ec.point.getEncoded()));
        } else if (key instanceof EncodedPublicKey) {
            EncodedPublicKey raw = (EncodedPublicKey) key;
            info = new PublicKeyInfo(raw.algorithm, new BitStringValue(0, raw.keyData));
        } else {
            return null;
        }
        try {
            return info.getEncoded();
        } catch (IOException e) {
            // An encoding failure yields the same null as an unknown key kind, so callers cannot
            // tell the two apart.
            return null;
        }
    }
}
