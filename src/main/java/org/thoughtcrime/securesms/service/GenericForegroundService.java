/*
 * Shares one ongoing notification among any number of long tasks through static fields.
 * startForegroundTask counts the task, resets title, text and progress and starts the service;
 * each start runs onStartCommand, which builds the notification from those statics and calls
 * startForeground. setProgress overwrites the statics and starts the service again to redraw, and
 * close lowers the count and stops the service when it reaches zero, so whichever task wrote last
 * is what shows.
 */
package org.thoughtcrime.securesms.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import org.thoughtcrime.securesms.R;

/** Keeps the process in the foreground while long tasks (backup transfer, import) run; one notification shows the latest task. */
public class GenericForegroundService extends Service {
    private static final String CHANNEL = "generic_foreground";
    private static final int NOTIFICATION_ID = 827353;
    /**
     * Changed under the class lock; two started tasks give 2, the first close leaves 1 with the
     * service running, the second gives 0 and stops it.
     */
    public static int activeTaskCount;
    static String title = "";
    static String text = "";
    static int max;
    static int progress;

    /** Progress of one task in the shared notification; close() ends the task. */
    public static final class NotificationController {
        private final Context context;
        private boolean closed;

        NotificationController(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setProgress(int max, String text, int progress) {
            GenericForegroundService.max = max;
            GenericForegroundService.text = text;
            GenericForegroundService.progress = progress;
            // After close the values are still stored but no longer trigger a redraw.
            if (!closed) context.startService(new Intent(context, GenericForegroundService.class));
        }

        public synchronized void close() {
            // A repeated close returns here, so each controller lowers the count only once.
            if (closed) return;
            closed = true;
            synchronized (GenericForegroundService.class) {
                activeTaskCount--;
                if (activeTaskCount <= 0) {
                    // Clamped so extra decrements cannot leave the count negative.
                    activeTaskCount = 0;
                    context.stopService(new Intent(context, GenericForegroundService.class));
                }
            }
        }
    }

    public static NotificationController startForegroundTask(Context context, String taskTitle) {
        synchronized (GenericForegroundService.class) {
            activeTaskCount++;
        }
        title = taskTitle;
        text = "";
        max = 0;
        progress = 0;
        NotificationController controller = new NotificationController(context);
        context.startService(new Intent(context, GenericForegroundService.class));
        return controller;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.foreground_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_upload).setContentTitle(title).setContentText(text)
                .setOngoing(true).setProgress(max, progress, max == 0);
        startForeground(NOTIFICATION_ID, builder.build());
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
