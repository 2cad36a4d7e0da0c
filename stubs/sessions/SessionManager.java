// Stand-in for the bundled media library: DRM session manager (second copy). Plain stand-in: no DRM scheme
// runs here, so clear content gets no session and protected content gets a failed one.
package sessions;

import android.os.Looper;
import java.util.HashSet;
import java.util.Set;

public final class SessionManager {
    public int prepareCount;
    public Looper playbackLooper;
    public final Set<drm.PreacquiredReference> preacquiredReferences = new HashSet<>();

    /** Returns null for clear content; protected content gets a session in the error state. */
    public Object acquireSession(Looper looper, Object eventDispatcher, playback.TrackFormat format, boolean placeholder) {
        if (!format.protectedContent) {
            return null;
        }
        return new UnsupportedOperationException("DRM scheme not supported: " + format.sampleMimeType);
    }
}
