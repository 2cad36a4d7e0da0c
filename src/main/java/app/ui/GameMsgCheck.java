/*
 * Holds two unrelated static helpers: one tells whether a chat message is a game, the other turns
 * a PKCS#8 private key into key parameters. For keys, the algorithm identifier picks the branch:
 * EC keys go through ecPrivateKey, which checks the RFC 5915 structure field by field, and Ed25519
 * or X25519 keys are taken as 32 raw bytes. Every rejection, including an IllegalArgumentException
 * raised while reading the EC fields, reaches the caller as an IOException.
 */
package app.ui;

import app.crypto.keys.CurveOids;
import app.crypto.keys.LazyKeyEncoding;

import asn1.BitStringValue;
import asn1.IntegerValue;
import asn1.ObjectIdentifier;
import asn1.OctetStringValue;
import asn1.Primitive;
import asn1.SequenceValue;
import asn1.TaggedValue;

import curve.CurvePoint;

import keybase.KeyInfoBase;

import keyparams.EncodedPrivateKey;
import keyparams.ParameterSet;
import keyparams.PrivateKeyParams;

import keyparse.PublicKeyParser;

import privateinfo.PrivateKeyInfo;

import com.b44t.messenger.DcMsg;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Merged holder of static helpers. For the key factories: createPrivateKeyParameters turns a
 * PKCS#8 PrivateKeyInfo into key parameters.
 */
public class GameMsgCheck {

    /** A game message: a webxdc app whose bundle holds game.js. */
    public static boolean isValid(DcMsg msg) {
        return msg.getType() == DcMsg.DC_MSG_WEBXDC && msg.getWebxdcBlob("game.js") != null;
    }

    /**
     * EC keys (privateKey holds an RFC 5915 ECPrivateKey) become PrivateKeyParams; Ed25519 and
     * X25519 keys (privateKey holds an OCTET STRING of 32 bytes) become EncodedPrivateKey.
     */
    public static KeyInfoBase createPrivateKeyParameters(PrivateKeyInfo info) throws IOException {
        ObjectIdentifier oid = info.algorithm.oid;
        // The inner encoding is parsed once, before the algorithm is known, and both branches read
        // this parsed form.
        Primitive inner = Primitive.fromBytes(info.privateKey);
        if (oid.sameAs(CurveOids.EC_PUBLIC_KEY)) {
            // The curve comes from the algorithm identifier's parameters, so the key's own
            // optional [0] field can only confirm it.
            ParameterSet set = PublicKeyParser.namedCurve(info.algorithm);
            return ecPrivateKey(set, inner);
        }
        if (oid.sameAs(oids.RawKeyOids.ED25519) || oid.sameAs(oids.RawKeyOids.X25519)) {
            if (info.algorithm.parameters != null) {
                throw new IOException("parameters must be absent for " + oid);
            }
            // An octet string of 31 or 33 bytes is rejected here, as is any other type.
            if (!(inner instanceof OctetStringValue) || ((OctetStringValue) inner).octets.length != 32) {
                throw new IOException("private key must be an octet string of 32 bytes");
            }
            return new EncodedPrivateKey(info.algorithm, ((OctetStringValue) inner).octets);
        }
        throw new IOException("unsupported private key algorithm " + oid);
    }

    // ECPrivateKey ::= SEQUENCE { version INTEGER (1), privateKey OCTET STRING,
    //     parameters [0] ECParameters OPTIONAL, publicKey [1] BIT STRING OPTIONAL }
    private static PrivateKeyParams ecPrivateKey(ParameterSet set, Primitive inner) throws IOException {
        if (!(inner instanceof SequenceValue)) {
            throw new IOException("EC private key is not a sequence");
        }
        SequenceValue seq = (SequenceValue) inner;
        // Two to four fields: version and key are required, and [0] and [1] may follow; the
        // version must be exactly 1.
        if (seq.size() < 2 || seq.size() > 4 || !(seq.get(0) instanceof IntegerValue)
                || !((IntegerValue) seq.get(0)).value.equals(BigInteger.ONE)
                || !(seq.get(1) instanceof OctetStringValue)) {
            throw new IOException("malformed EC private key");
        }
        // Signum 1 reads the bytes as unsigned, so a leading 0xFF byte still gives a positive
        // scalar.
        BigInteger d = new BigInteger(1, ((OctetStringValue) seq.get(1)).octets);
        CurvePoint publicPoint = null;
        // next moves past each optional field in turn, so [0] must come before [1]. For {1, key,
        // [1], [0]}, [1] is taken at index 2, leaving next at 3 against size 4, which fails below.
        int next = 2;
        try {
            if (next < seq.size() && seq.get(next) instanceof TaggedValue
                    && ((TaggedValue) seq.get(next)).isContextTag(0)) {
                // the curve named here must be the one in the algorithm identifier
                if (!set.oid.equals(((TaggedValue) seq.get(next)).explicitValue())) {
                    throw new IOException("EC private key names another curve");
                }
                next++;
            }
            if (next < seq.size() && seq.get(next) instanceof TaggedValue
                    && ((TaggedValue) seq.get(next)).isContextTag(1)) {
                Primitive bits = ((TaggedValue) seq.get(next)).explicitValue();
                // A point encoding fills whole bytes, so any pad bits mean the field is malformed.
                if (!(bits instanceof BitStringValue) || ((BitStringValue) bits).padBits != 0) {
                    throw new IOException("malformed EC public key in private key");
                }
                publicPoint = new LazyKeyEncoding(set.curve(), ((BitStringValue) bits).data).getPublicKey();
                next++;
            }
            // Anything left over, such as a field out of order or with another tag, is rejected.
            if (next != seq.size()) {
                throw new IOException("unexpected field in EC private key");
            }
            return new PrivateKeyParams(set, d, publicPoint);
        } catch (IllegalArgumentException e) {
            throw new IOException("invalid EC private key: " + e.getMessage(), e);
        }
    }
}
