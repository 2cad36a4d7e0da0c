/*
 * Encodes with BigInteger's two's-complement byte array, which already has the fewest octets.
 * Reading rejects empty contents and a redundant leading 0x00 or 0xFF octet.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

/**
 * ASN.1 INTEGER, in two's complement with the fewest octets.
 */
public final class IntegerValue extends Primitive {

    public final BigInteger value;

    public IntegerValue(BigInteger value) {
        this.value = value;
    }

    static IntegerValue fromContents(byte[] source, int from, int length) throws IOException {
        if (length == 0) {
            throw new IOException("empty integer");
        }
        // A leading 0x00 is allowed only before a byte with its top bit set, and 0xFF only before
        // one with it clear. For example, 00 7F means 127 but must be written as just 7F.
        if (length > 1 && (source[from] == 0 && (source[from + 1] & 0x80) == 0
                || source[from] == (byte) 0xff && (source[from + 1] & 0x80) != 0)) {
            throw new IOException("integer not minimally encoded");
        }
        return new IntegerValue(new BigInteger(copy(source, from, length)));
    }

    @Override
    int identifier() {
        return 0x02;
    }

    @Override
    int contentLength() {
        return value.toByteArray().length;
    }

    @Override
    void writeContents(ByteArrayOutputStream out) {
        byte[] bytes = value.toByteArray();
        out.write(bytes, 0, bytes.length);
    }
}
