// Stand-in for the bundled media library: a built media notification.
package results;

import android.app.Notification;

public final class NotificationHolder {
    /** The id the notification is posted under. */
    public static final int NOTIFICATION_ID = 1001;

    public final Notification notification;
    public final int notificationId;

    public NotificationHolder(Notification notification) {
        this.notification = notification;
        this.notificationId = NOTIFICATION_ID;
    }
}
