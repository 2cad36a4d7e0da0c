// Stand-in for the bundled media library: posts an audio renderer's events to its listener's thread.
package audio;

import android.os.Handler;

public final class AudioEventDispatcher {
    /** A Handler, or null when nobody listens. */
    public final Object handler;
    /** An app.data.RendererListener, or null. */
    public final Object listener;

    public AudioEventDispatcher(Handler handler, Object listener) {
        this.handler = listener == null ? null : handler;
        this.listener = listener;
    }
}
