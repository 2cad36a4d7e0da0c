// Stand-in for the bundled media library: DRM session manager. Plain stand-in: no DRM scheme runs here, so
// clear content gets no session and protected content gets a session that has failed.
package app.drm;

import android.os.Looper;
import app.media.Format;
import java.util.HashSet;
import java.util.Set;

public final class SessionManager {
    /** How many times prepare was called without a matching release. */
    public int prepareCount;
    /** The looper sessions run on; set by the player before sessions are acquired. */
    public Looper playbackLooper;
    public final Set<PreacquiredSession> preacquiredSessions = new HashSet<>();

    public void prepare() {
        prepareCount++;
    }

    /** Releases once; the last release drops the preacquired sessions. */
    public void release() {
        if (prepareCount > 0 && --prepareCount == 0) {
            for (PreacquiredSession session : preacquiredSessions) {
                session.released = true;
            }
            preacquiredSessions.clear();
        }
    }

    /** Returns null for clear content; protected content gets a session in the error state. */
    public Object acquireSession(Looper looper, Object eventDispatcher, Format format, boolean placeholder) {
        if (format.drmInitData == null) {
            return null;
        }
        return new UnsupportedOperationException("DRM scheme not supported: " + format.sampleMimeType);
    }
}
