// Stand-in for the bundled media library: shared constants.
package x0;

public final class e_2 {
    /** An empty byte array. */
    public static final byte[] a = new byte[0];

    private e_2() {
    }
}
