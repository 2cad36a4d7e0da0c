// Stand-in for the bundled media library: the session controller for API 29 and above.
package mediacompat;

import android.content.Context;

public final class MediaControllerApi29 extends MediaControllerApi21 {
    public MediaControllerApi29(Context context, SessionToken token) {
        super(context, token);
    }
}
