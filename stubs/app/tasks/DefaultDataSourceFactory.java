// Stand-in for the bundled media library: the system clock the player times itself with.
package app.tasks;

import android.os.SystemClock;

public class DefaultDataSourceFactory {
    /** The clock backed by SystemClock. */
    public static final DefaultDataSourceFactory DEFAULT = new DefaultDataSourceFactory();

    /** Milliseconds since boot, including deep sleep. */
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
