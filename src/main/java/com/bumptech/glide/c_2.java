package com.bumptech.glide;

/**
 * Merged holder of static helpers. Array helpers (used by the key classes and tags/): null-safe
 * copies, so key material is not shared with callers, and a content hash.
 */
public final class c_2 {

    private c_2() {
    }

    /** Copy of data, or null for null. */
    public static byte[] f(byte[] data) {
        return data == null ? null : data.clone();
    }

    /** Copy of data, or null for null. */
    public static short[] g(short[] data) {
        return data == null ? null : data.clone();
    }

    /** Copy of every row of data (rows copied too), or null for null. */
    public static byte[][] i(byte[][] data) {
        if (data == null) {
            return null;
        }
        byte[][] copy = new byte[data.length][];
        for (int row = 0; row < data.length; row++) {
            copy[row] = f(data[row]);
        }
        return copy;
    }

    /**
     * Content hash: 0 for null, else seeded with length + 1 and folded from the last byte to the
     * first as hash * 257 ^ byte.
     */
    public static int v(byte[] data) {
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
}
