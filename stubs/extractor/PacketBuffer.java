// Stand-in for the bundled media library: a byte array read front to back (big-endian values).
package extractor;

public final class PacketBuffer {
    public byte[] data = ByteArrays.EMPTY;
    public int position;
    public int limit;

    /** Makes room for length bytes (keeping nothing) and reads from 0 to length. */
    public void resize(int length) {
        if (data.length < length) {
            data = new byte[length];
        }
        position = 0;
        limit = length;
    }

    /** Reads data[0, length) from position 0. */
    public void wrap(int length, byte[] data) {
        this.data = data;
        this.limit = length;
        this.position = 0;
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setPosition(int position) {
        if (position < 0 || position > limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + limit);
        }
        this.position = position;
    }

    public void skipBytes(int count) {
        setPosition(position + count);
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return (data[position++] & 0xFF) << 8 | (data[position++] & 0xFF);
    }

    public void readBytes(byte[] target, int offset, int length) {
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }
}
