// SKELETON
package results;

public class NotificationHolder {
}
