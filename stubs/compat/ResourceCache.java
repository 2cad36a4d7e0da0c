// Stands in for AndroidX core ResourcesCompat's per-thread TypedValue, as the app's obfuscated
// code names it.
package compat;

import android.util.TypedValue;

/**
 * Per-thread TypedValue reused by resource lookups.
 */
public final class ResourceCache {
    public static final ThreadLocal<TypedValue> typedValues = new ThreadLocal<>();

    private ResourceCache() {
    }
}
