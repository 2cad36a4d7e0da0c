// Stand-in for the bundled media library: settings of a video renderer, set field by field before building.
package app.video;

import android.content.Context;

public final class RendererBuilder {
    public final Context context;
    public app.audio.AudioCapabilities capabilities;
    public long joiningTimeMs;
    /** A Handler for events, or null. */
    public Object eventHandler;
    /** An app.data.RendererListener, or null. */
    public Object eventListener;
    public int maxDroppedFrames;
    /** Set once a renderer was built from these settings. */
    public boolean built;

    public RendererBuilder(Context context) {
        this.context = context;
    }
}
