/*
 * Parses and builds X.509 SubjectPublicKeyInfo. fromBytes requires a sequence of exactly two
 * elements with a BIT STRING second and hands the first to AlgorithmId.from. encode writes the
 * algorithm and key data back in the same order, so parsing and encoding mirror each other.
 */
package publicinfo;

import asn1.BitStringValue;
import asn1.EncodableList;
import asn1.EncodableObject;
import asn1.Primitive;
import asn1.SequenceValue;

import keyparams.AlgorithmId;

import java.io.IOException;

/**
 * X.509 SubjectPublicKeyInfo ::= SEQUENCE { algorithm AlgorithmIdentifier,
 * subjectPublicKey BIT STRING }.
 */
public final class PublicKeyInfo extends EncodableObject {

    public final AlgorithmId algorithm;
    public final BitStringValue keyData;

    public PublicKeyInfo(AlgorithmId algorithm, BitStringValue keyData) {
        this.algorithm = algorithm;
        this.keyData = keyData;
    }

    public static PublicKeyInfo fromBytes(byte[] encoded) throws IOException {
        Primitive value = Primitive.fromBytes(encoded);
        // Anything that is not a sequence, has a size other than two, or lacks a BIT STRING second
        // element fails with the same message.
        if (!(value instanceof SequenceValue) || ((SequenceValue) value).size() != 2
                || !(((SequenceValue) value).get(1) instanceof BitStringValue)) {
            throw new IOException("malformed SubjectPublicKeyInfo");
        }
        SequenceValue seq = (SequenceValue) value;
        return new PublicKeyInfo(AlgorithmId.from(seq.get(0)), (BitStringValue) seq.get(1));
    }

    @Override
    public Primitive encode() {
        EncodableList parts = new EncodableList(2);
        parts.add(algorithm);
        parts.add(keyData);
        return new SequenceValue(parts, false);
    }
}
