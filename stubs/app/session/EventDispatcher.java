// Stand-in for the bundled media library: queues a controller's listener events and flushes them.
package app.session;

import java.util.ArrayList;
import java.util.List;

public final class EventDispatcher {
    /** Told when the controller's buttons changed. */
    public interface Listener {
        void onCustomLayoutChanged();
    }

    public final List<Listener> listeners = new ArrayList<>();
    private final List<Runnable> queued = new ArrayList<>();

    /** Delivers the queued events in order. */
    public void flush() {
        List<Runnable> events = new ArrayList<>(queued);
        queued.clear();
        for (Runnable event : events) {
            event.run();
        }
    }

    /** Tells every listener that the buttons changed. */
    public void notifyButtonsChanged() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onCustomLayoutChanged();
        }
    }

    public void queue(Runnable event) {
        queued.add(event);
    }
}
