// SKELETON
package mediasession;

public class NotificationSession {
}
