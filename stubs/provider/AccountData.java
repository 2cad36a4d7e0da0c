// Stand-in for the bundled media library: what the media notification provider works with.
package provider;

import android.app.NotificationManager;
import android.content.Context;

public final class AccountData {
    /** The Context the notification is built with. */
    public final Context context;
    /** The NotificationManager. */
    public final NotificationManager notificationManager;
    /** The pending artwork load (a bitmaps.BitmapHolder), or null. */
    public Object bitmapCallback;
    /** The small icon of the notification. */
    public int smallIcon;

    public AccountData(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int appIcon = context.getApplicationInfo().icon;
        this.smallIcon = appIcon != 0 ? appIcon : android.R.drawable.ic_media_play;
    }

    public NotificationManager manager() {
        return notificationManager;
    }
}
