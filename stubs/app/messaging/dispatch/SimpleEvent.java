// Stand-in for the bundled media library: an analytics event with nothing but its kind.
package app.messaging.dispatch;

import app.tasks.ListenerInvoker;

public final class SimpleEvent implements ListenerInvoker {
    public final int kind;

    public SimpleEvent(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object listener) {
        ((AnalyticsListener) listener).onEvent(kind);
    }
}
