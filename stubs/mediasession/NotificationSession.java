// Stand-in for the bundled media library: posts the media notification of a session service.
package mediasession;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import java.util.concurrent.Executor;

public final class NotificationSession {
    public final provider.AccountData accountData;
    public final intents.NotificationIdAllocator notificationIds;
    /** Runs notification updates on the service's main thread. */
    public final Executor executor;
    /** The last posted notification, or null. */
    public Notification current;
    public boolean inForeground;

    public NotificationSession(Service service, Executor executor) {
        this.accountData = new provider.AccountData(service);
        this.notificationIds = new intents.NotificationIdAllocator(service);
        this.executor = executor;
    }

    /**
     * Shows the notification: with startInForeground the service runs in the foreground with it,
     * otherwise it is posted (and the service leaves the foreground, keeping the notification).
     */
    public void postNotification(PlayerState state, results.NotificationHolder holder, boolean startInForeground) {
        Service service = notificationIds.service;
        current = holder.notification;
        if (startInForeground) {
            service.startForeground(holder.notificationId, holder.notification);
            inForeground = true;
        } else {
            if (inForeground) {
                service.stopForeground(Service.STOP_FOREGROUND_DETACH);
                inForeground = false;
            }
            accountData.manager().notify(holder.notificationId, holder.notification);
        }
    }

    /** Removes the notification and leaves the foreground. */
    public void cancel() {
        Service service = notificationIds.service;
        if (inForeground) {
            service.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            inForeground = false;
        }
        accountData.manager().cancel(results.NotificationHolder.NOTIFICATION_ID);
        current = null;
    }

    public Context context() {
        return accountData.context;
    }
}
