// Stand-in for the bundled media library: a renderer whose events go through an event dispatcher (second
// copy of the audio renderer's event side).
package app.playback;

import app.data.MediaClock;
import app.data.Renderer;
import app.processing.EventDispatcher;

public final class MediaRenderer implements Renderer {
    public final EventDispatcher eventDispatcher;

    public MediaRenderer(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    @Override
    public MediaClock getMediaClock() {
        return null;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }
}
