// Stand-in for the bundled media library: posts a built media notification on the session's executor.
package app.data;

public final class ControllerRunnable implements Runnable {
    public final mediasession.NotificationSession session;
    public final mediasession.PlayerState state;
    public final results.NotificationHolder notification;
    /** Whether the service must run in the foreground with this notification. */
    public final boolean startInForeground;

    public ControllerRunnable(mediasession.NotificationSession session, mediasession.PlayerState state,
            results.NotificationHolder notification, boolean startInForeground) {
        this.session = session;
        this.state = state;
        this.notification = notification;
        this.startInForeground = startInForeground;
    }

    @Override
    public void run() {
        session.postNotification(state, notification, startInForeground);
    }
}
