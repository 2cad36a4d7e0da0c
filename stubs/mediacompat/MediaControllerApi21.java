// Stand-in for the bundled media library: a controller of a media session, through the platform controller.
package mediacompat;

import android.content.Context;
import android.media.session.MediaController;

public class MediaControllerApi21 {
    /** Hands out the session's own binder once it is known. */
    public static final class BinderHolder {
        private volatile SessionBinder binder;

        public SessionBinder getBinder() {
            return binder;
        }

        public void setBinder(SessionBinder binder) {
            this.binder = binder;
        }
    }

    public final MediaController controller;
    public final BinderHolder binderHolder = new BinderHolder();

    public MediaControllerApi21(Context context, SessionToken token) {
        this.controller = new MediaController(context, token.token);
        binderHolder.setBinder(token.binder);
    }
}
