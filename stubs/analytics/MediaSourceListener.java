// Stand-in for the bundled media library: the analytics collector (second copy); sends events to its listeners.
package analytics;

import android.os.SystemClock;
import app.tasks.ListenerInvoker;
import app.tasks.ListenerList;

public final class MediaSourceListener {
    /** The periods being played and read. */
    public static final class PeriodTracker {
        public Object playingPeriod;
        public Object readingPeriod;
    }

    public final PeriodTracker periodTracker = new PeriodTracker();
    public final ListenerList listeners = new ListenerList();

    public AnalyticsEventTime eventTimeFor(source.TrackInfo period) {
        return new AnalyticsEventTime(SystemClock.elapsedRealtime(), period);
    }

    /** Hands event (a ListenerInvoker) to every listener, recording eventFlag. */
    public void dispatchEvent(AnalyticsEventTime eventTime, int eventFlag, Object event) {
        if (event instanceof ListenerInvoker) {
            listeners.sendEvent(eventFlag, (ListenerInvoker) event);
        }
    }
}
