// SKELETON
package app.session;

public class SessionResult {
}
