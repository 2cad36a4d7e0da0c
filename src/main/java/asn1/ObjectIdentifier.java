/*
 * Checks a dotted identifier and encodes its arcs once, in the constructor, then writes those
 * stored octets on every encode. Decoding rebuilds the dotted text from base-128 groups and passes
 * it through the constructor, so decoded values face the same checks. Equality and hashing use
 * only the dotted text.
 */
package asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ASN.1 OBJECT IDENTIFIER in dotted form ("1.2.840.10045.2.1"). Two identifiers are equal when
 * their dotted forms are, so they serve as table keys.
 */
public final class ObjectIdentifier extends Primitive {

    public final String id;
    private final byte[] contents;

    public ObjectIdentifier(String id) {
        this.id = id;
        this.contents = encodeArcs(id);
    }

    private static byte[] encodeArcs(String id) {
        // The -1 limit keeps trailing empty parts, so "1.2." fails the empty-part check instead of
        // being cut short.
        String[] parts = id.split("\\.", -1);
        if (parts.length < 2) {
            throw new IllegalArgumentException("object identifier needs two arcs: " + id);
        }
        long[] arcs = new long[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Each arc must be digits only with no leading zero, so "1.02" and "1.-2" are both
            // refused.
            if (parts[i].isEmpty() || !parts[i].chars().allMatch(c -> c >= '0' && c <= '9')
                    || (parts[i].length() > 1 && parts[i].charAt(0) == '0')) {
                throw new IllegalArgumentException("bad object identifier: " + id);
            }
            try {
                arcs[i] = Long.parseLong(parts[i]);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("object identifier arc too large: " + id);
            }
        }
        // The first arc must be 0, 1 or 2. Under 0 and 1 the second arc must be at most 39,
        // because both are packed into one number as first*40+second. The last test keeps that sum
        // from overflowing a long.
        if (arcs[0] > 2 || (arcs[0] < 2 && arcs[1] > 39) || arcs[1] > Long.MAX_VALUE - 80) {
            throw new IllegalArgumentException("bad object identifier: " + id);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // For example, 1.2.840 starts with 1*40+2 = 42, written as the single byte 0x2A.
        writeArc(out, arcs[0] * 40 + arcs[1]);
        for (int i = 2; i < arcs.length; i++) {
            writeArc(out, arcs[i]);
        }
        return out.toByteArray();
    }

    private static void writeArc(ByteArrayOutputStream out, long arc) {
        // Counts the 7-bit groups needed. The value 840 needs two, written as 0x86 0x48, with the
        // high bit set on every byte except the last.
        int groups = 1;
        for (long rest = arc >>> 7; rest != 0; rest >>>= 7) {
            groups++;
        }
        for (int g = groups - 1; g > 0; g--) {
            out.write((int) ((arc >>> (7 * g)) & 0x7f) | 0x80);
        }
        out.write((int) (arc & 0x7f));
    }

    static ObjectIdentifier fromContents(byte[] source, int from, int length) throws IOException {
        if (length == 0) {
            throw new IOException("empty object identifier");
        }
        StringBuilder id = new StringBuilder();
        long arc = 0;
        boolean first = true;
        for (int i = from; i < from + length; i++) {
            int b = source[i] & 0xff;
            // 0x80 at the start of an arc is a leading zero group, which the minimal encoding
            // forbids.
            if (arc == 0 && b == 0x80) {
                throw new IOException("object identifier arc not minimally encoded");
            }
            // Stops before the 7-bit shift would push bits out of the long.
            if (arc > (Long.MAX_VALUE >>> 7)) {
                throw new IOException("object identifier arc too large");
            }
            arc = (arc << 7) | (b & 0x7f);
            if ((b & 0x80) != 0) {
                // A continuation bit on the last byte means the final arc never ended.
                if (i == from + length - 1) {
                    throw new IOException("truncated object identifier");
                }
                continue;
            }
            if (first) {
                // Splits the first number back into two arcs, with 80 and above all going to arc
                // 2. For example, 42 gives 1.2 and 100 gives 2.20.
                long top = Math.min(arc / 40, 2);
                id.append(top).append('.').append(arc - top * 40);
                first = false;
            } else {
                id.append('.').append(arc);
            }
            arc = 0;
        }
        return new ObjectIdentifier(id.toString());
    }

    public boolean sameAs(ObjectIdentifier other) {
        return other != null && id.equals(other.id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ObjectIdentifier && sameAs((ObjectIdentifier) o);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    int identifier() {
        return 0x06;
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
