// Stand-in for the bundled media library: the events a listener got in one batch.
package media.player;

public final class CallbackWrapper {
    public final media.util.EventSet events;

    public CallbackWrapper(media.util.EventSet events) {
        this.events = events;
    }

    public boolean contains(int event) {
        return events.contains(event);
    }
}
