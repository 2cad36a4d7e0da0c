// Stand-in for the bundled media library: delivers video events to one listener.
package app.processing;

public final class ListenerDispatcher {
    /** The listener (an app.data.PlayerListener). */
    public final Object listener;

    public ListenerDispatcher(Object listener) {
        this.listener = listener;
    }
}
