// Stand-in for com.google.firebase.StartupTime (Firebase is not served): the three clock readings
// taken when the app process starts.
package com.google.firebase;

/** Wall clock, elapsed realtime and uptime, all in milliseconds, read at one moment. */
public final class StartupTime {
    public final long epochMillis;
    public final long elapsedRealtime;
    public final long uptimeMillis;

    private StartupTime(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        this.epochMillis = epochMillis;
        this.elapsedRealtime = elapsedRealtime;
        this.uptimeMillis = uptimeMillis;
    }

    public static StartupTime create(long epochMillis, long elapsedRealtime, long uptimeMillis) {
        return new StartupTime(epochMillis, elapsedRealtime, uptimeMillis);
    }
}
