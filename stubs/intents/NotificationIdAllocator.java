// SKELETON
package intents;

public class NotificationIdAllocator {
}
