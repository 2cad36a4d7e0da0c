// Stand-in for the Kotlin runtime's reflective handle on Throwable.addSuppressed.
package reflection;

import java.lang.reflect.Method;

public final class SuppressedAccess {
    /** Throwable.addSuppressed(Throwable), or null where the platform lacks it. */
    public static final Method addSuppressedMethod = find();

    private SuppressedAccess() {
    }

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (Throwable t) {
            return null;
        }
    }
}
