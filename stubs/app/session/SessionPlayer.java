// Stand-in for the bundled media library: the player of a session as controllers reach it.
package app.session;

import android.view.Surface;

public interface SessionPlayer {
    /** Shows video on surface; null clears it. */
    void setSurface(Surface surface);
}
