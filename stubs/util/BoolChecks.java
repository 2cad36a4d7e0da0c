// Stand-in for the bundled media library: state checks.
package util;

public final class BoolChecks {
    private BoolChecks() {
    }

    /** Throws IllegalStateException when the expression is false. */
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
