package asn1;

import java.io.ByteArrayOutputStream;

/**
 * ASN.1 OCTET STRING. The array is held as given; callers pass a copy when they keep theirs.
 */
public final class OctetStringValue extends Primitive {

    public final byte[] octets;
    // 0: a primitive DER octet string, the only kind this code writes or reads
    public final int kind;

    public OctetStringValue(byte[] octets, int kind) {
        if (octets == null) {
            throw new NullPointerException("octets");
        }
        if (kind != 0) {
            throw new IllegalArgumentException("unknown octet string kind " + kind);
        }
        this.octets = octets;
        this.kind = kind;
    }

    @Override
    int identifier() {
        return 0x04;
    }

    @Override
    int contentLength() {
        return octets.length;
    }

    @Override
    void writeContents(ByteArrayOutputStream out) {
        out.write(octets, 0, octets.length);
    }
}
