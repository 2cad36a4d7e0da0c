// Stand-in for the bundled media library: hands subtitle cues to its output on the given looper.
package app.text;

import android.os.Handler;
import android.os.Looper;
import app.data.MediaClock;
import app.data.Renderer;
import app.data.RendererListener;
import java.util.List;

public final class TextRenderer implements Renderer {
    public final RendererListener output;
    public final Handler handler;
    public subtitle.Subtitle subtitle;

    public TextRenderer(RendererListener output, Looper looper) {
        this.output = output;
        this.handler = new Handler(looper);
    }

    /** Shows the cues of the current subtitle for the position. */
    public void render(long positionUs) {
        if (subtitle != null && output != null) {
            List cues = subtitle.e(positionUs);
            handler.post(() -> output.onCues(cues));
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
        subtitle = null;
    }
}
