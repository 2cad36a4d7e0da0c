// Stand-in for the bundled media library: null checks with the messages of Kotlin-compiled code.
package checks;

public final class NullChecks {
    private NullChecks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }

    /**
     * Kotlin's checkNotNull(value, message) throws with the message alone; this stub adds
     * parameter wording.
     */
    public static void checkNotNull(Object value, String name) {
        checkParameterNotNull(value, name);
    }
}
