// Stand-in for the bundled media library: an analytics event with nothing but its kind (second copy).
package analytics;

import app.tasks.ListenerInvoker;

public final class SimpleAnalyticsEvent implements ListenerInvoker {
    public final int kind;

    public SimpleAnalyticsEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object listener) {
        ((app.messaging.dispatch.AnalyticsListener) listener).onEvent(kind);
    }
}
