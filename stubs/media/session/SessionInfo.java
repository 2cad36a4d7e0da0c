// SKELETON
package media.session;

public class SessionInfo {
}
