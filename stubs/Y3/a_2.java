// Stand-in for the bundled media library: argument checks (second copy of the library).
package Y3;

public final class a_2 {
    private a_2() {
    }

    /** Throws IllegalArgumentException when the expression is false. */
    public static void f(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
