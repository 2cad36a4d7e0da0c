// Stand-in for the bundled media library: shared constants.
package media.common.util;

public final class Util {
    /** An empty byte array. */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];

    private Util() {
    }
}
