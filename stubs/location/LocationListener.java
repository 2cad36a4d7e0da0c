// Stand-in for the bundled media library: an analytics event that carries a payload, such as the
// decoder counters of a disabled renderer (kind 16), for the second copy of the analytics collector.
package location;

import analytics.AnalyticsEventTime;
import app.messaging.dispatch.AnalyticsListener;
import app.tasks.ListenerInvoker;

public final class LocationListener implements ListenerInvoker {
    public final AnalyticsEventTime eventTime;
    public final Object payload;
    public final int kind;

    public LocationListener(AnalyticsEventTime eventTime, Object payload, int kind) {
        this.eventTime = eventTime;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void accept(Object listener) {
        ((AnalyticsListener) listener).onEvent(eventTime, payload);
    }
}
