// Stand-in for the bundled media library: the surface a video output renders into, and who gets it.
package surfaces;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SurfaceRelay {
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    /** Told of every new surface (playback.PlayerListenerBridge). */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
}
