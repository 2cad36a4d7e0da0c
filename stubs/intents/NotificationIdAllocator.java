// Stand-in for the bundled media library: builds the media-button intents of the notification.
package intents;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

public final class NotificationIdAllocator {
    /** The session service (an AudioPlaybackService). */
    public final Service service;
    /** The last request code handed out for a custom action. */
    public int nextRequestCode;

    public NotificationIdAllocator(Service service) {
        this.service = service;
    }

    /** A MEDIA_BUTTON intent to the service for the session, carrying a key-down of keyCode. */
    public Intent createMediaButtonIntent(mediasession.PlayerState state, int keyCode) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setData(state.config.uri);
        intent.setComponent(new ComponentName(service, service.getClass()));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        return intent;
    }
}
