// Stand-in for the bundled media library: logging through android.util.Log.
package media.common.util;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    /** Logs an error with its throwable. */
    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /** Logs a warning. */
    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
