// SKELETON
package media.util;

public class ListenerEvent {
}
