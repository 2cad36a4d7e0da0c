// Stand-in for the bundled media library: told when the media notification changed after it was first built.
package app.data;

public interface ControllerHolder {
    void onNotificationChanged(results.NotificationHolder notification);
}
