/*
 * Splits a byte stream into OpenPGP packets one at a time. One byte of look-ahead in `next` lets
 * nextTag inspect a header without consuming it. readPacket then consumes that header, decodes an
 * old-format or new-format length, including chained partial-body chunks, and buffers the whole
 * body. Callers repeat until nextTag returns -1 or readPacket returns null.
 */
package pgpio;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/** Reads OpenPGP packets (RFC 9580 section 4): old and new format headers, partial body lengths. */
public final class PacketStreams {
    /** One packet: its tag and its whole body. */
    public static final class Packet {
        public final int tag;
        public final byte[] body;

        public Packet(int tag, byte[] body) {
            this.tag = tag;
            this.body = body;
        }
    }

    private final InputStream in;
    /**
     * -2 means nothing is buffered; otherwise this holds the peeked byte, or -1 at the end of the
     * stream.
     */
    private int next = -2;

    private PacketStreams(InputStream in) {
        this.in = in;
    }

    public static PacketStreams wrap(InputStream in) {
        return new PacketStreams(in);
    }

    /**
     * Reads at most one byte and caches it, so repeated peeks return the same byte.
     */
    private int peekByte() throws IOException {
        if (next == -2) {
            next = in.read();
        }
        return next;
    }

    /**
     * Clears the cache so the following call fetches a new byte; running out inside a packet is an
     * error, unlike running out at a packet boundary.
     */
    private int readByte() throws IOException {
        int b = peekByte();
        next = -2;
        if (b < 0) {
            throw new EOFException("truncated packet");
        }
        return b;
    }

    /** The tag of the next packet, or -1 at the end of the stream. */
    public int nextTag() throws IOException {
        int b = peekByte();
        if (b < 0) {
            return -1;
        }
        if ((b & 0x80) == 0) {
            throw new IOException("invalid packet header 0x" + Integer.toHexString(b));
        }
        // A new-format header (bit 6 set) keeps the tag in its low six bits, so 0xC6 gives 6; an
        // old-format header keeps it in bits 5..2, so 0x99 gives 0x26 & 0x0f = 6.
        return (b & 0x40) != 0 ? b & 0x3f : (b >> 2) & 0x0f;
    }

    /** Reads the next packet, or returns null at the end of the stream. */
    public Packet readPacket() throws IOException {
        int tag = nextTag();
        if (tag < 0) {
            return null;
        }
        // This consumes the header byte that nextTag only peeked.
        int header = readByte();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ((header & 0x40) != 0) {
            while (true) {
                int first = readByte();
                // Octets 224..254 introduce a partial chunk of 1 << (first & 0x1f) bytes, so 229
                // gives 32 bytes, and another length follows it; 255 falls through to the
                // four-byte form.
                if (first >= 224 && first < 255) {
                    readFully(body, 1 << (first & 0x1f));
                    continue;
                }
                // The final chunk carries an ordinary length, which ends the body.
                readFully(body, newLength(first));
                break;
            }
        } else {
            // An old-format header keeps its length type in the low two bits: 0, 1 and 2 mean one,
            // two and four length bytes follow, and 3 means the length is indeterminate.
            switch (header & 3) {
                case 0:
                    readFully(body, readByte());
                    break;
                case 1:
                    // Java evaluates operands left to right, so the first byte read becomes the
                    // high byte.
                    readFully(body, (readByte() << 8) | readByte());
                    break;
                case 2:
                    readFully(body, readInt());
                    break;
                default:
                    // With an indeterminate length the body runs to the end of the stream; the
                    // update step resets the cache so that each peek reads a new byte.
                    for (int b; (b = peekByte()) >= 0; next = -2) {
                        body.write(b);
                    }
            }
        }
        return new Packet(tag, body.toByteArray());
    }

    private int newLength(int first) throws IOException {
        if (first < 192) {
            return first;
        }
        if (first < 224) {
            // Two-octet form covering 192..8383: first byte 197 and second byte 16 give ((197 -
            // 192) << 8) + 16 + 192 = 1488.
            return ((first - 192) << 8) + readByte() + 192;
        }
        return readInt();
    }

    private int readInt() throws IOException {
        // A length with its top bit set becomes negative as an int and is rejected.
        int length = (readByte() << 24) | (readByte() << 16) | (readByte() << 8) | readByte();
        if (length < 0) {
            throw new IOException("packet too long");
        }
        return length;
    }

    private void readFully(ByteArrayOutputStream out, int length) throws IOException {
        for (int i = 0; i < length; i++) {
            out.write(readByte());
        }
    }
}
