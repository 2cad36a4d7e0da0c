// Stand-in for the bundled media library: extractor input over an InputStream, with a peek buffer.
package P0;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Reads an InputStream in order while keeping a growable peek buffer of bytes already taken from
 * the stream but not yet consumed. Reads and skips drain that buffer first and only touch the
 * stream once it is empty. Peeks fill the buffer up to the peek offset plus the request, and n()
 * moves the peek offset back to zero. The read position counts consumed bytes only, so g() is that
 * position plus the peek offset. Stream IOExceptions and an early end of input are thrown as the
 * unchecked z0.a_2.
 */
public final class StreamExtractorInput implements q_2 {
    private final InputStream stream;
    private final long length;
    private long position;
    private byte[] peekBuffer = new byte[8192];
    /** Bytes held in the peek buffer (ahead of the read position). */
    private int peekLength;
    /** Peek position relative to the read position. */
    private int peekPosition;

    /** Reads stream starting at byte position; length is the total length, or -1 when unknown. */
    public StreamExtractorInput(InputStream stream, long position, long length) {
        this.stream = stream;
        this.position = position;
        this.length = length;
    }

    private int readFromStream(byte[] target, int offset, int count) {
        try {
            int read = stream.read(target, offset, count);
            return read;
        } catch (IOException e) {
            throw new z0.a_2("Read failed", e);
        }
    }

    private static RuntimeException endOfInput() {
        return new z0.a_2("End of input", new EOFException());
    }

    @Override
    public int read(byte[] buffer, int offset, int count) {
        if (count == 0) {
            return 0;
        }
        int read;
        if (peekLength > 0) {
            read = Math.min(peekLength, count);
            System.arraycopy(peekBuffer, 0, buffer, offset, read);
            dropPeeked(read);
        } else {
            read = readFromStream(buffer, offset, count);
            if (read == -1) {
                return -1;
            }
        }
        position += read;
        return read;
    }

    private void dropPeeked(int count) {
        peekLength -= count;
        peekPosition = Math.max(0, peekPosition - count);
        System.arraycopy(peekBuffer, count, peekBuffer, 0, peekLength);
    }

    @Override
    public boolean b(byte[] buffer, int offset, int count, boolean allowEndOfInput) {
        int done = 0;
        while (done < count) {
            int read = read(buffer, offset + done, count - done);
            if (read == -1) {
                if (allowEndOfInput && done == 0) {
                    return false;
                }
                throw endOfInput();
            }
            done += read;
        }
        return true;
    }

    @Override
    public void readFully(byte[] buffer, int offset, int count) {
        b(buffer, offset, count, false);
    }

    @Override
    public int k(int count) {
        int skipped = Math.min(peekLength, count);
        if (skipped > 0) {
            dropPeeked(skipped);
            position += skipped;
            return skipped;
        }
        byte[] scratch = new byte[Math.min(count, 4096)];
        int read = readFromStream(scratch, 0, scratch.length);
        if (read == -1) {
            return -1;
        }
        position += read;
        return read;
    }

    @Override
    public void h(int count) {
        int done = 0;
        while (done < count) {
            int skipped = k(count - done);
            if (skipped == -1) {
                throw endOfInput();
            }
            done += skipped;
        }
    }

    /** Makes sure the peek buffer holds at least upTo bytes; false at end of input. */
    private boolean fillPeek(int upTo) {
        if (peekBuffer.length < upTo) {
            peekBuffer = Arrays.copyOf(peekBuffer, Math.max(upTo, peekBuffer.length * 2));
        }
        while (peekLength < upTo) {
            int read = readFromStream(peekBuffer, peekLength, upTo - peekLength);
            if (read == -1) {
                return false;
            }
            peekLength += read;
        }
        return true;
    }

    @Override
    public boolean r(int count, boolean allowEndOfInput) {
        if (!fillPeek(peekPosition + count)) {
            if (allowEndOfInput) {
                return false;
            }
            throw endOfInput();
        }
        peekPosition += count;
        return true;
    }

    @Override
    public void o(int count) {
        r(count, false);
    }

    @Override
    public boolean f(byte[] buffer, int offset, int count, boolean allowEndOfInput) {
        if (!r(count, allowEndOfInput)) {
            return false;
        }
        System.arraycopy(peekBuffer, peekPosition - count, buffer, offset, count);
        return true;
    }

    @Override
    public void d(int offset, byte[] buffer, int count) {
        f(buffer, offset, count, false);
    }

    @Override
    public int j(int offset, byte[] buffer, int count) {
        if (peekPosition + 1 > peekLength && !fillPeek(peekPosition + 1)) {
            return -1;
        }
        fillPeek(peekPosition + count);
        int available = Math.min(count, peekLength - peekPosition);
        System.arraycopy(peekBuffer, peekPosition, buffer, offset, available);
        peekPosition += available;
        return available;
    }

    @Override
    public void n() {
        peekPosition = 0;
    }

    @Override
    public long g() {
        return position + peekPosition;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public long getLength() {
        return length;
    }

    public void close() {
        try {
            stream.close();
        } catch (IOException ignored) {
            // Nothing more is read from it either way.
        }
    }
}
