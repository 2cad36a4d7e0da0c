// Stand-in for the bundled media library: builds a notification from fields set one by one.
package notificationcompat;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import java.util.ArrayList;

public final class NotificationBuilder {
    private static final int MAX_CHARSEQUENCE_LENGTH = 5 * 1024;

    public final Context context;
    public final String channelId;
    public final ArrayList<NotificationAction> actions = new ArrayList<>();
    /** Template for the fields set directly (when, icon, deleteIntent, flags). */
    public final Notification notification = new Notification();
    public CharSequence contentTitle;
    public CharSequence contentText;
    public PendingIntent contentIntent;
    public Bitmap largeIcon;
    public boolean showWhen = true;
    public boolean usesChronometer;
    public int foregroundServiceBehavior;
    public int visibility;
    public String groupKey;
    public mediasession.MediaStyle style;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        notification.when = System.currentTimeMillis();
    }

    /** Texts longer than 5120 characters are cut there; null stays null. */
    public static CharSequence limitLength(CharSequence text) {
        if (text == null) {
            return null;
        }
        return text.length() > MAX_CHARSEQUENCE_LENGTH ? text.subSequence(0, MAX_CHARSEQUENCE_LENGTH) : text;
    }

    public NotificationBuilder setLargeIcon(Bitmap bitmap) {
        this.largeIcon = bitmap;
        return this;
    }

    /** Sets or clears a Notification.FLAG_ bit. */
    public void setFlag(int mask, boolean value) {
        if (value) {
            notification.flags |= mask;
        } else {
            notification.flags &= ~mask;
        }
    }

    public NotificationBuilder setStyle(mediasession.MediaStyle style) {
        this.style = style;
        return this;
    }

    public Notification build() {
        // Only the fields set here reach the platform builder; other members of the template
        // notification, such as sound or ticker text, are dropped, whereas the library copies
        // them.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setWhen(notification.when)
                .setShowWhen(showWhen)
                .setUsesChronometer(usesChronometer)
                .setSmallIcon(notification.icon)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(contentIntent)
                .setDeleteIntent(notification.deleteIntent)
                .setLargeIcon(largeIcon)
                .setVisibility(visibility)
                .setGroup(groupKey)
                .setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0)
                .setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        if (android.os.Build.VERSION.SDK_INT >= 31) {
            builder.setForegroundServiceBehavior(foregroundServiceBehavior);
        }
        for (NotificationAction action : actions) {
            Icon icon = action.icon == null ? null : action.icon.toIcon();
            builder.addAction(new Notification.Action.Builder(icon, action.title, action.actionIntent).build());
        }
        if (style != null) {
            Notification.MediaStyle mediaStyle = new Notification.MediaStyle();
            if (style.compactViewIndices != null) {
                mediaStyle.setShowActionsInCompactView(style.compactViewIndices);
            }
            if (style.state.platformSession != null) {
                mediaStyle.setMediaSession(style.state.platformSession.getSessionToken());
            }
            builder.setStyle(mediaStyle);
        }
        Notification built = builder.build();
        built.flags |= notification.flags;
        return built;
    }
}
