package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * ASN.1 SET OF. DER orders the elements by their encodings, so they are written sorted. Also used
 * for the attributes of a PKCS#8 key, which are written under the implicit tag [0] (see
 * withIdentifier and fromContents).
 */
public final class EncodableSet extends Primitive {

    final EncodableObject[] elements;

    public EncodableSet(EncodableObject[] elements) {
        this.elements = elements.clone();
    }

    /** Reads a set whose tag was replaced (implicit tagging) from its contents octets. */
    public static EncodableSet fromContents(byte[] contents) throws IOException {
        return new EncodableSet(readAll(contents, 0, contents.length).toArray(new Primitive[0]));
    }

    public int size() {
        return elements.length;
    }

    public EncodableObject get(int index) {
        return elements[index];
    }

    /** The same contents under another identifier octet, for implicit tags such as [0]. */
    public TaggedValue withIdentifier(int identifier) {
        return new TaggedValue(identifier, contentOctets());
    }

    @Override
    int identifier() {
        return 0x31;
    }

    @Override
    int contentLength() {
        int length = 0;
        for (EncodableObject element : elements) {
            length += element.encode().encodedLength();
        }
        return length;
    }

    @Override
    void writeContents(ByteArrayOutputStream out) {
        byte[][] encodings = new byte[elements.length][];
        for (int i = 0; i < elements.length; i++) {
            ByteArrayOutputStream one = new ByteArrayOutputStream();
            elements[i].encode().writeTo(one);
            encodings[i] = one.toByteArray();
        }
        Arrays.sort(encodings, Arrays::compareUnsigned);
        for (byte[] encoding : encodings) {
            out.write(encoding, 0, encoding.length);
        }
    }
}
