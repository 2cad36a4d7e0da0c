// SKELETON
package media.util;

public class SessionListener {
}
