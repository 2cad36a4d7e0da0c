// Stand-in for the bundled media library: a pending artwork load for a notification.
package bitmaps;

import android.graphics.Bitmap;
import app.data.ControllerHolder;
import notificationcompat.NotificationBuilder;
import results.NotificationHolder;

public final class BitmapHolder {
    public final NotificationBuilder builder;
    public final ControllerHolder callback;
    /** Set when a newer notification replaced the one this load was for. */
    public boolean discarded;

    public BitmapHolder(NotificationBuilder builder, ControllerHolder callback) {
        this.builder = builder;
        this.callback = callback;
    }

    /** Adds the artwork and hands the rebuilt notification to the callback, unless discarded. */
    public void onBitmapLoaded(Bitmap bitmap) {
        if (discarded) {
            return;
        }
        builder.setLargeIcon(bitmap);
        callback.onNotificationChanged(new NotificationHolder(builder.build()));
    }
}
