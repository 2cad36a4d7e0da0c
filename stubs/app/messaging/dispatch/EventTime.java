// Stand-in for the bundled media library: when an analytics event happened and for which period.
package app.messaging.dispatch;

import app.source.MediaPeriodId;

public final class EventTime {
    public final long realtimeMs;
    /** The period the event belongs to, or null. */
    public final MediaPeriodId mediaPeriodId;

    public EventTime(long realtimeMs, MediaPeriodId mediaPeriodId) {
        this.realtimeMs = realtimeMs;
        this.mediaPeriodId = mediaPeriodId;
    }
}
