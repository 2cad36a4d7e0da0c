// Stand-in for the bundled media library: one action button of a notification.
package notificationcompat;

import android.app.PendingIntent;
import androidx.core.graphics.drawable.IconCompat;

public final class NotificationAction {
    public final IconCompat icon;
    public final CharSequence title;
    public final PendingIntent actionIntent;

    public NotificationAction(IconCompat icon, CharSequence title, PendingIntent actionIntent) {
        this.icon = icon;
        this.title = title;
        this.actionIntent = actionIntent;
    }
}
