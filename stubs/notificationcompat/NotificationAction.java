// SKELETON
package notificationcompat;

public class NotificationAction {
}
