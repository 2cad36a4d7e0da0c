/*
 * Models DER values that encode to themselves: each subclass supplies an identifier octet, a
 * contents length and the contents, and this class writes the identifier and definite length
 * around them. Parsing runs the other way: fromBytes and readAll call read, which decodes one
 * identifier and length, advances a shared one-element position array past the contents, and
 * builds the matching subclass. Sequences and sets recurse through readAll over their own contents
 * range, so nesting depth follows the input.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One ASN.1 value in its final form: an identifier octet, a definite length and the contents.
 * fromBytes reads DER (low tag numbers and definite lengths only); values this package does not
 * model come back as TaggedValue with their identifier and raw contents.
 */
public abstract class Primitive extends EncodableObject {

    /**
     * A primitive is already in its final form, so encoding returns the same object and the
     * writers can call encode() on any element without caring which kind it is.
     */
    @Override
    public final Primitive encode() {
        return this;
    }

    /** The identifier octet (class, constructed bit and tag number). */
    abstract int identifier();

    abstract int contentLength();

    abstract void writeContents(ByteArrayOutputStream out);

    /**
     * Total size of the DER form: one identifier octet, the length octets and the contents, e.g.
     * 300 contents bytes give 1 + 3 + 300 = 304.
     */
    final int encodedLength() {
        int length = contentLength();
        return 1 + lengthOfLength(length) + length;
    }

    final void writeTo(ByteArrayOutputStream out) {
        out.write(identifier());
        int length = contentLength();
        // Lengths up to 127 fit in one octet; longer ones use 0x80 plus a byte count, then the
        // big-endian bytes, e.g. 300 is written 0x82 0x01 0x2C.
        if (length < 0x80) {
            out.write(length);
        } else {
            int count = lengthOfLength(length) - 1;
            out.write(0x80 | count);
            for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
                // ByteArrayOutputStream.write keeps only the low eight bits, so each shift yields
                // one length byte.
                out.write(length >>> shift);
            }
        }
        writeContents(out);
    }

    /** The contents octets alone, without identifier and length. */
    final byte[] contentOctets() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeContents(out);
        return out.toByteArray();
    }

    /**
     * Counts the length octets including the leading count octet: 127 gives 1, 128 gives 2 (0x81
     * 0x80), 300 gives 3.
     */
    static int lengthOfLength(int length) {
        if (length < 0x80) {
            return 1;
        }
        int count = 1;
        while ((length >>>= 8) != 0) {
            count++;
        }
        return 1 + count;
    }

    /** Reads exactly one DER value; trailing bytes are an error. */
    public static Primitive fromBytes(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no ASN.1 data");
        }
        // The array lets read advance the caller's position while still returning the value.
        int[] pos = {0};
        Primitive value = read(data, pos, data.length);
        if (pos[0] != data.length) {
            throw new IOException("extra data after ASN.1 value");
        }
        return value;
    }

    /** Reads every value in data[from, end) in order. */
    static List<Primitive> readAll(byte[] data, int from, int end) throws IOException {
        List<Primitive> values = new ArrayList<>();
        int[] pos = {from};
        while (pos[0] < end) {
            values.add(read(data, pos, end));
        }
        return values;
    }

    /**
     * Reads one value starting at pos[0] and never past end; on return pos[0] points just after
     * its contents.
     */
    static Primitive read(byte[] data, int[] pos, int end) throws IOException {
        int at = pos[0];
        if (at >= end) {
            throw new IOException("truncated ASN.1 value");
        }
        int identifier = data[at++] & 0xff;
        // Low five bits all set mean a multi-octet tag number follows, which this reader does not
        // handle.
        if ((identifier & 0x1f) == 0x1f) {
            throw new IOException("high tag numbers are not supported");
        }
        if (at >= end) {
            throw new IOException("truncated ASN.1 length");
        }
        int first = data[at++] & 0xff;
        int length;
        if (first < 0x80) {
            length = first;
        } else {
            int count = first & 0x7f;
            if (count == 0) {
                throw new IOException("indefinite length is not DER");
            }
            // More than four length bytes cannot fit an int, and the bytes themselves must lie
            // before end.
            if (count > 4 || at + count > end) {
                throw new IOException("bad ASN.1 length");
            }
            // Accumulated as a long so that four bytes with the top bit set are caught as too
            // large, not read as negative.
            long value = 0;
            for (int i = 0; i < count; i++) {
                value = (value << 8) | (data[at++] & 0xff);
            }
            if (value > Integer.MAX_VALUE) {
                throw new IOException("bad ASN.1 length");
            }
            length = (int) value;
        }
        // Compared as a remaining count rather than at + length, which could overflow for large
        // lengths.
        if (length > end - at) {
            throw new IOException("ASN.1 length runs past the data");
        }
        int contentEnd = at + length;
        // The position moves past the contents before the switch, so nested reads below use their
        // own positions and the caller continues after this value.
        pos[0] = contentEnd;
        switch (identifier) {
            case 0x02:
                return IntegerValue.fromContents(data, at, length);
            case 0x03:
                return BitStringValue.fromContents(data, at, length);
            case 0x04:
                // Copied because OctetStringValue keeps the array it is given.
                return new OctetStringValue(copy(data, at, length), 0);
            case 0x06:
                return ObjectIdentifier.fromContents(data, at, length);
            case 0x30: {
                // Children are read only inside this sequence's contents, so a child running past
                // them fails instead of consuming following data.
                List<Primitive> parts = readAll(data, at, contentEnd);
                EncodableList elements = new EncodableList(parts.size());
                for (Primitive part : parts) {
                    elements.add(part);
                }
                return new SequenceValue(elements, false);
            }
            case 0x31:
                return new EncodableSet(readAll(data, at, contentEnd).toArray(new Primitive[0]));
            default:
                // Anything else, including context tags, keeps its identifier and raw contents for
                // later decoding such as explicitValue.
                return new TaggedValue(identifier, copy(data, at, length));
        }
    }

    static byte[] copy(byte[] data, int from, int length) {
        byte[] part = new byte[length];
        System.arraycopy(data, from, part, 0, length);
        return part;
    }
}
