package app.bytes;

/**
 * Array helpers used by the key classes and tags/: null-safe copies, so key material is not shared
 * with callers, a content hash, and big-endian int packing.
 */
public final class ArrayUtil {

    private ArrayUtil() {
    }

    /** Copy of data, or null for null. */
    public static byte[] copyOf(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** Copy of data, or null for null. */
    public static short[] copyOf(short[] data) {
        return data == null ? null : data.clone();
    }

    /** Copy of every row of data (rows copied too), or null for null. */
    public static byte[][] deepCopyOf(byte[][] data) {
        if (data == null) {
            return null;
        }
        byte[][] copy = new byte[data.length][];
        for (int row = 0; row < data.length; row++) {
            copy[row] = copyOf(data[row]);
        }
        return copy;
    }

    /**
     * Content hash: 0 for null, else seeded with length + 1 and folded from the last byte to the
     * first as hash * 257 ^ byte.
     */
    public static int hash(byte[] data) {
        if (data == null) {
            return 0;
        }
        int i = data.length;
        int hash = i + 1;
        while (--i >= 0) {
            hash *= 257;
            hash ^= data[i];
        }
        return hash;
    }

    /** Writes value as 4 big-endian bytes at out[offset..offset+3]. */
    public static void putIntBigEndian(int value, byte[] out, int offset) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }
}
