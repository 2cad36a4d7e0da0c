// Stand-in for the bundled media library: when an analytics event happened and for which period (second copy).
package analytics;

public final class AnalyticsEventTime {
    public final long realtimeMs;
    /** The period, or null. */
    public final source.TrackInfo period;

    public AnalyticsEventTime(long realtimeMs, source.TrackInfo period) {
        this.realtimeMs = realtimeMs;
        this.period = period;
    }
}
