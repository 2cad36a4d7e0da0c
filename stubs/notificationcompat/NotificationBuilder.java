// SKELETON
package notificationcompat;

public class NotificationBuilder {
}
