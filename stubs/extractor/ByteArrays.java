// Stand-in for the bundled media library: shared byte arrays.
package extractor;

public final class ByteArrays {
    public static final byte[] EMPTY = new byte[0];

    private ByteArrays() {
    }
}
