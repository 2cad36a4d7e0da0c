/*
 * Holds an AlgorithmIdentifier. from() checks the shape of a decoded value before building one,
 * and encode() writes the sequence back, with parameters only when they are present.
 */
package keyparams;

import asn1.EncodableList;
import asn1.EncodableObject;
import asn1.ObjectIdentifier;
import asn1.Primitive;
import asn1.SequenceValue;

import java.io.IOException;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }.
 * parameters is null when absent.
 */
public final class AlgorithmId extends EncodableObject {

    public final ObjectIdentifier oid;
    public final EncodableObject parameters;

    public AlgorithmId(ObjectIdentifier oid, EncodableObject parameters) {
        this.oid = oid;
        this.parameters = parameters;
    }

    public static AlgorithmId from(EncodableObject value) throws IOException {
        if (!(value instanceof SequenceValue)) {
            throw new IOException("algorithm identifier is not a sequence");
        }
        SequenceValue seq = (SequenceValue) value;
        // Exactly one or two elements are accepted, with the OID first. An empty sequence, three
        // elements or a non-OID first element throws.
        if (seq.size() < 1 || seq.size() > 2 || !(seq.get(0) instanceof ObjectIdentifier)) {
            throw new IOException("malformed algorithm identifier");
        }
        // The second element is kept as it is, whatever its type.
        return new AlgorithmId((ObjectIdentifier) seq.get(0), seq.size() == 2 ? seq.get(1) : null);
    }

    @Override
    public Primitive encode() {
        EncodableList parts = new EncodableList(2);
        parts.add(oid);
        // Without parameters the sequence has one element, which from() reads back as null
        // parameters.
        if (parameters != null) {
            parts.add(parameters);
        }
        return new SequenceValue(parts, false);
    }
}
