package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A value kept as its identifier octet and raw contents: context-specific tags such as [0] and
 * [1], and any universal type this package does not model (NULL, strings, times).
 */
public final class TaggedValue extends Primitive {

    public final int identifierOctet;
    final byte[] contents;

    public TaggedValue(int identifierOctet, byte[] contents) {
        this.identifierOctet = identifierOctet & 0xff;
        this.contents = contents.clone();
    }

    /** Explicit tagging: the whole encoding of value becomes the contents. */
    public static TaggedValue explicit(int tagNumber, EncodableObject value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.encode().writeTo(out);
        return new TaggedValue(0xa0 | tagNumber, out.toByteArray());
    }

    /** True for the context-specific tag [tagNumber], constructed or not. */
    public boolean isContextTag(int tagNumber) {
        return (identifierOctet & 0xdf) == (0x80 | tagNumber);
    }

    /** The one value inside an explicit tag. */
    public Primitive explicitValue() throws IOException {
        return fromBytes(contents);
    }

    public byte[] getContents() {
        return contents.clone();
    }

    @Override
    int identifier() {
        return identifierOctet;
    }

    @Override
    int contentLength() {
        return contents.length;
    }

    @Override
    void writeContents(ByteArrayOutputStream out) {
        out.write(contents, 0, contents.length);
    }
}
