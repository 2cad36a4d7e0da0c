// Stand-in for the bundled media library: the media notification channel and foreground-service intents.
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class ChannelHelper {
    public static final String CHANNEL_ID = "default_channel_id";

    private ChannelHelper() {
    }

    /** The media channel, or null when it does not exist yet. */
    public static NotificationChannel findChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    /** A new low-importance media channel with the given name. */
    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
    }

    /** On API 26 and 27 the channel shows no badge. */
    public static void applyLegacyDefaults(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /** A PendingIntent that starts the service in the foreground. */
    public static PendingIntent getForegroundService(Context service, int requestCode, Intent intent) {
        return PendingIntent.getForegroundService(service, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
