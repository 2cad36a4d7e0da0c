// SKELETON
package mediacompat;

public class SessionBinder {
}
