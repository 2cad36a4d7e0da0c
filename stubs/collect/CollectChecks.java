// Stand-in for the bundled media library: checks of collection arguments.
package collect;

public final class CollectChecks {
    private CollectChecks() {
    }

    /** Throws IllegalArgumentException naming the value when it is negative; returns it otherwise. */
    public static int checkNonNegative(int value, String name) {
        if (value < 0) {
            throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
        }
        return value;
    }
}
