// Stand-in for the bundled media library: the system clock (second copy).
package app.common;

import android.os.SystemClock;

public class TrackGroupArray {
    public static final TrackGroupArray DEFAULT = new TrackGroupArray();

    /** Milliseconds since boot, including deep sleep. */
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
