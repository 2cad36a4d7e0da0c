// Stand-in for the bundled media library: identifies a media session to connect a controller to.
package mediacompat;

import android.media.session.MediaSession;

public final class SessionToken {
    public final MediaSession.Token token;
    /** The session's own binder, or null. */
    public final SessionBinder binder;

    public SessionToken(MediaSession.Token token, SessionBinder binder) {
        this.token = token;
        this.binder = binder;
    }
}
