// Stand-in for the bundled media library: a byte array read front to back, with a limit.
package app.tasks;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ByteReader {
    public byte[] data = new byte[0];
    public int position;
    public int limit;

    public ByteReader() {
    }

    /** Reads all of data, from position 0. */
    public ByteReader(byte[] data) {
        reset(data.length, data);
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public void skipBytes(int count) {
        setPosition(position + count);
    }

    /** Reads data up to limit, from position 0. */
    public void reset(int limit, byte[] data) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }

    public int bytesLeft() {
        return limit - position;
    }

    /** Reads length bytes as a string in the charset. */
    public String readString(int length, Charset charset) {
        String text = new String(data, position, length, charset);
        position += length;
        return text;
    }

    /**
     * Reads one line ended by LF, CR or CR LF, without its terminator; null at the limit. A UTF-8
     * byte order mark at the very start is skipped.
     */
    public String readLine(Charset charset) {
        if (bytesLeft() == 0) {
            return null;
        }
        if (position == 0 && charset.equals(StandardCharsets.UTF_8) && bytesLeft() >= 3
                && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            position = 3;
        }
        int end = position;
        while (end < limit && data[end] != '\n' && data[end] != '\r') {
            end++;
        }
        String line = new String(data, position, end - position, charset);
        position = end;
        if (position < limit && data[position] == '\r') {
            position++;
        }
        if (position < limit && data[position] == '\n') {
            position++;
        }
        return line;
    }
}
