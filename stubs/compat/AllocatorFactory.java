// Stand-in for the bundled media library: delivers video events to one listener (second copy).
package compat;

public final class AllocatorFactory {
    /** The listener (a playback.PlayerListenerBridge). */
    public final Object listener;

    public AllocatorFactory(Object listener) {
        this.listener = listener;
    }
}
