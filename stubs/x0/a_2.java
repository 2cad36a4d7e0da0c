// Stand-in for the bundled media library: logging through android.util.Log.
package x0;

import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    /** Logs an error with its throwable. */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /** Logs a warning. */
    public static void n(String tag, String message) {
        Log.w(tag, message);
    }
}
