// Stand-in for the bundled media library: an analytics event that carries a payload.
package app.events;

import app.messaging.dispatch.AnalyticsListener;
import app.messaging.dispatch.EventTime;
import app.tasks.ListenerInvoker;

public final class ListenerEvent implements ListenerInvoker {
    public final EventTime eventTime;
    public final Object payload;

    public ListenerEvent(EventTime eventTime, Object payload) {
        this.eventTime = eventTime;
        this.payload = payload;
    }

    @Override
    public void accept(Object listener) {
        ((AnalyticsListener) listener).onEvent(eventTime, payload);
    }
}
