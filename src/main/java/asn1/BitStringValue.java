/*
 * Holds a BIT STRING's bytes and its pad-bit count. It reads them from contents octets whose first
 * byte is the pad count, and writes them back in the same layout. Both the constructor and the
 * reader reject a count above 7 and a nonzero count with no data bytes.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ASN.1 BIT STRING: data plus the number of unused bits (0..7) in its last byte.
 */
public final class BitStringValue extends Primitive {

    public final int padBits;
    public final byte[] data;

    public BitStringValue(int padBits, byte[] data) {
        if (padBits < 0 || padBits > 7 || (data.length == 0 && padBits != 0)) {
            throw new IllegalArgumentException("bad pad bits " + padBits);
        }
        this.padBits = padBits;
        // Cloned so that later changes to the caller's array do not alter this value.
        this.data = data.clone();
    }

    static BitStringValue fromContents(byte[] source, int from, int length) throws IOException {
        if (length == 0) {
            throw new IOException("empty bit string");
        }
        int pad = source[from] & 0xff;
        if (pad > 7 || (length == 1 && pad != 0)) {
            throw new IOException("bad bit string pad bits");
        }
        return new BitStringValue(pad, copy(source, from + 1, length - 1));
    }

    @Override
    int identifier() {
        return 0x03;
    }

    @Override
    int contentLength() {
        return 1 + data.length;
    }

    @Override
    void writeContents(ByteArrayOutputStream out) {
        out.write(padBits);
        out.write(data, 0, data.length);
    }
}
