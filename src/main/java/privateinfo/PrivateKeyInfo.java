/*
 * Parses and builds PKCS#8 PrivateKeyInfo on top of the asn1 value types. fromBytes checks the
 * sequence shape, requires version 0 and accepts an optional context [0] attribute field before
 * building an instance. encode writes the same sequence back. The key bytes are copied both when
 * an instance is built and when it is encoded.
 */
package privateinfo;

import asn1.EncodableList;
import asn1.EncodableObject;
import asn1.EncodableSet;
import asn1.IntegerValue;
import asn1.OctetStringValue;
import asn1.Primitive;
import asn1.SequenceValue;
import asn1.TaggedValue;

import keyparams.AlgorithmId;

import java.io.IOException;
import java.math.BigInteger;

/**
 * PKCS#8 PrivateKeyInfo ::= SEQUENCE { version INTEGER (0), privateKeyAlgorithm
 * AlgorithmIdentifier, privateKey OCTET STRING, attributes [0] IMPLICIT SET OF Attribute
 * OPTIONAL }. attributes is null when absent.
 */
public final class PrivateKeyInfo extends EncodableObject {

    public final AlgorithmId algorithm;
    public final byte[] privateKey;
    public final EncodableSet attributes;

    public PrivateKeyInfo(AlgorithmId algorithm, byte[] privateKey, EncodableSet attributes) {
        this.algorithm = algorithm;
        // The copy keeps later changes to the caller's array from reaching this instance.
        this.privateKey = privateKey.clone();
        this.attributes = attributes;
    }

    public static PrivateKeyInfo fromBytes(byte[] encoded) throws IOException {
        Primitive value = Primitive.fromBytes(encoded);
        if (!(value instanceof SequenceValue)) {
            throw new IOException("PrivateKeyInfo is not a sequence");
        }
        SequenceValue seq = (SequenceValue) value;
        // Three or four elements are allowed; the algorithm element is checked afterwards by
        // AlgorithmId.from.
        if (seq.size() < 3 || seq.size() > 4 || !(seq.get(0) instanceof IntegerValue)
                || !(seq.get(2) instanceof OctetStringValue)) {
            throw new IOException("malformed PrivateKeyInfo");
        }
        // signum is zero only when the version is exactly 0; a value of 1, for example, is
        // rejected.
        if (((IntegerValue) seq.get(0)).value.signum() != 0) {
            throw new IOException("unsupported PrivateKeyInfo version "
                    + ((IntegerValue) seq.get(0)).value);
        }
        EncodableSet attributes = null;
        if (seq.size() == 4) {
            // A fourth element is accepted only when it carries context-specific tag 0.
            if (!(seq.get(3) instanceof TaggedValue) || !((TaggedValue) seq.get(3)).isContextTag(0)) {
                throw new IOException("unexpected field after the private key");
            }
            attributes = EncodableSet.fromContents(((TaggedValue) seq.get(3)).getContents());
        }
        return new PrivateKeyInfo(AlgorithmId.from(seq.get(1)),
                ((OctetStringValue) seq.get(2)).octets, attributes);
    }

    @Override
    public Primitive encode() {
        EncodableList parts = new EncodableList(4);
        parts.add(new IntegerValue(BigInteger.ZERO));
        parts.add(algorithm);
        // A fresh copy goes into the encoding, so the returned structure does not share this
        // instance's array.
        parts.add(new OctetStringValue(privateKey.clone(), 0));
        if (attributes != null) {
            // 0xa0 is the DER identifier for a context-specific, constructed tag 0, which restores
            // the IMPLICIT [0] tagging that fromBytes accepts.
            parts.add(attributes.withIdentifier(0xa0));
        }
        return new SequenceValue(parts, false);
    }
}
