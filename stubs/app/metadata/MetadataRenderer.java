// Stand-in for the bundled media library: hands stream metadata to its output on the given looper.
package app.metadata;

import android.os.Handler;
import android.os.Looper;
import app.data.MediaClock;
import app.data.Renderer;
import app.data.RendererListener;

public final class MetadataRenderer implements Renderer {
    public final RendererListener output;
    public final Handler handler;

    public MetadataRenderer(RendererListener output, Looper looper) {
        this.output = output;
        this.handler = new Handler(looper);
    }

    /** Delivers one metadata item. */
    public void onMetadata(Object metadata) {
        if (output != null) {
            handler.post(() -> output.onMetadata(metadata));
        }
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
