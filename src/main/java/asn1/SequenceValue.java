package asn1;

import java.io.ByteArrayOutputStream;

/**
 * ASN.1 SEQUENCE. Its elements are encoded in order; the contents length is worked out on first
 * need and kept in contentsLength (-1 until then).
 */
public final class SequenceValue extends Primitive {

    final EncodableObject[] elements;
    public int contentsLength;

    /**
     * copy false takes the list's array as it is (the list must not be added to afterwards); true
     * copies it first.
     */
    public SequenceValue(EncodableList elements, boolean copy) {
        if (copy || elements.elements.length != elements.count) {
            this.elements = elements.toArray();
        } else {
            this.elements = elements.elements;
        }
        contentsLength = -1;
    }

    public int size() {
        return elements.length;
    }

    public EncodableObject get(int index) {
        return elements[index];
    }

    @Override
    int identifier() {
        return 0x30;
    }

    @Override
    int contentLength() {
        if (contentsLength < 0) {
            int length = 0;
            for (EncodableObject element : elements) {
                length += element.encode().encodedLength();
            }
            contentsLength = length;
        }
        return contentsLength;
    }

    @Override
    void writeContents(ByteArrayOutputStream out) {
        for (EncodableObject element : elements) {
            element.encode().writeTo(out);
        }
    }
}
