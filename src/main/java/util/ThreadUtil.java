/*
 * Gives the app one shared Handler for posting work to the main thread.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/** The main thread's handler. */
public final class ThreadUtil {
    public static final Handler handler = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }
}
