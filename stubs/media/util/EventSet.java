// SKELETON
package media.util;

public class EventSet {
}
