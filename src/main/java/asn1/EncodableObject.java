package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Anything with an ASN.1 form. encode gives that form as a value; getEncoded gives its DER bytes.
 */
public abstract class EncodableObject {

    public abstract Primitive encode();

    /**
     * DER encoding of encode(). Declared with IOException so that structures whose parts cannot be
     * encoded can say so.
     */
    public byte[] getEncoded() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        encode().writeTo(out);
        return out.toByteArray();
    }
}
