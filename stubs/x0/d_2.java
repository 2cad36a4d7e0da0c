// Stand-in for the bundled media library: argument and state checks.
package x0;

public final class d_2 {
    private d_2() {
    }

    /** Throws IllegalArgumentException when the expression is false. */
    public static void b(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    /** Throws NullPointerException for null and returns the reference otherwise. */
    public static <T> T h(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
