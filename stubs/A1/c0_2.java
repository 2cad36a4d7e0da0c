// Stand-in for the bundled media library: the platform side of a legacy session (its token holder).
package A1;

import android.media.session.MediaSession;

public final class c0_2 {
    /** Holds the session token. */
    public static final class TokenHolder {
        public final MediaSession.Token b;

        public TokenHolder(MediaSession.Token token) {
            this.b = token;
        }
    }

    public final TokenHolder c;

    public c0_2(MediaSession.Token token) {
        this.c = new TokenHolder(token);
    }
}
