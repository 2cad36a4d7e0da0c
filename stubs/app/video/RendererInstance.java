// Stand-in for the bundled media library: the video renderer. Plain stand-in: no video decoder runs here, so it
// keeps its settings and renders nothing.
package app.video;

import app.data.MediaClock;
import app.data.Renderer;

public final class RendererInstance implements Renderer {
    public final RendererBuilder settings;
    public boolean started;

    public RendererInstance(RendererBuilder settings) {
        this.settings = settings;
    }

    @Override
    public MediaClock getMediaClock() {
        return null;
    }

    @Override
    public void start() {
        started = true;
    }

    @Override
    public void stop() {
        started = false;
    }

    @Override
    public void release() {
        started = false;
    }
}
