// Stand-in for androidx.work.Logger (no androidx.work artifact is in the build): WorkManager's log
// front end, writing to android.util.Log.
package androidx.work;

import android.util.Log;

/** Logs WorkManager messages under tags prefixed "WM-". */
public class Logger {
    private static final int MAX_TAG_LENGTH = 23;
    private static final Logger INSTANCE = new Logger();

    public static Logger get() {
        return INSTANCE;
    }

    /** "WM-" plus the tag, cut to the 23 characters Log accepts. */
    public static String tagWithPrefix(String tag) {
        String prefixed = "WM-" + tag;
        return prefixed.length() > MAX_TAG_LENGTH ? prefixed.substring(0, MAX_TAG_LENGTH) : prefixed;
    }

    public void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
