package app.startup;

import android.content.ContentProvider;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Clock readings are taken once, when the class loads. The initialized flag starts false.
 */
public abstract class AppInitProvider extends ContentProvider {
    public static final p5.a_2 startTimes;
    public static final AtomicBoolean initialized;

    static {
        long currentTimeMillis = System.currentTimeMillis();
        long elapsedRealtime = SystemClock.elapsedRealtime();
        long uptimeMillis = SystemClock.uptimeMillis();
        startTimes = new p5.a_2(currentTimeMillis, elapsedRealtime, uptimeMillis);
        initialized = new AtomicBoolean(false);
    }
}
