package app.backup;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

/** A small job on a context and an id, by kind: 21 removes the shown notifications of a deleted chat (API 23+). */
public final class ContextTask implements Runnable {
    public final Context context;
    public final int id;
    public final int kind;

    public ContextTask(Context context, int id, int kind) {
        this.context = context;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind != 21) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : manager.getActiveNotifications()) {
            if (notification.getId() == id) manager.cancel(notification.getTag(), notification.getId());
        }
    }
}
