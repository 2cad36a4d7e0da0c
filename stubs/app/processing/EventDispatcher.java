// Stand-in for the bundled media library: posts a renderer's events to its listener's thread.
package app.processing;

import android.os.Handler;

public final class EventDispatcher {
    /** A Handler, or null when nobody listens. */
    public final Object handler;
    /** The listener (an app.data.PlayerListener), or null. */
    public final Object listener;

    public EventDispatcher(Handler handler, Object listener) {
        this.handler = listener == null ? null : handler;
        this.listener = listener;
    }
}
