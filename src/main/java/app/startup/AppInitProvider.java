/*
 * Records the startup clocks once, when the class loads. Wall-clock time, elapsed realtime and
 * uptime are read back to back and stored as a StartupTime, and the shared initialized flag starts
 * false.
 */
package app.startup;

import android.content.ContentProvider;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AppInitProvider extends ContentProvider {
    public static final com.google.firebase.StartupTime startTimes;
    public static final AtomicBoolean initialized;

    static {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long uptimeMillis = SystemClock.uptimeMillis();
        startTimes = com.google.firebase.StartupTime.create(currentTimeMillis, elapsedRealtime, uptimeMillis);
        initialized = new AtomicBoolean(false);
    }
}
