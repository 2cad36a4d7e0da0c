// Stand-in for the bundled media library: identifies a session: its app, versions, binder and platform token.
package app.session;

import android.media.session.MediaSession;
import android.os.Bundle;

public final class TokenInfo {
    /** Read access to the token's fields. */
    public static final class Impl {
        private final TokenInfo token;

        Impl(TokenInfo token) {
            this.token = token;
        }

        public int getUid() {
            return token.uid;
        }

        public String getPackageName() {
            return token.packageName;
        }

        public MediaSession.Token getPlatformToken() {
            return token.platformToken;
        }
    }

    public final int uid;
    public final int libraryVersion;
    public final int interfaceVersion;
    public final String packageName;
    public final SessionBinder binder;
    public final Bundle extras;
    public final MediaSession.Token platformToken;
    public final Impl impl = new Impl(this);

    public TokenInfo(int uid, int libraryVersion, int interfaceVersion, String packageName, SessionBinder binder, Bundle extras,
            MediaSession.Token platformToken) {
        this.uid = uid;
        this.libraryVersion = libraryVersion;
        this.interfaceVersion = interfaceVersion;
        this.packageName = packageName;
        this.binder = binder;
        this.extras = extras;
        this.platformToken = platformToken;
    }
}
