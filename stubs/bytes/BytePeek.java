// Stand-in for the bundled media library: reads values from a byte array without moving anything.
package bytes;

public final class BytePeek {
    private BytePeek() {
    }

    /** The big-endian int at data[position..position+3]. */
    public static int peekInt(int position, byte[] data) {
        return (data[position] & 0xFF) << 24 | (data[position + 1] & 0xFF) << 16 | (data[position + 2] & 0xFF) << 8
                | (data[position + 3] & 0xFF);
    }
}
