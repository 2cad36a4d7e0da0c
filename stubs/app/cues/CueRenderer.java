// Stand-in for the bundled media library: renderer for camera-motion cues. Plain stand-in: no video here, so it renders nothing.
package app.cues;

import app.data.MediaClock;
import app.data.Renderer;

public final class CueRenderer implements Renderer {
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
