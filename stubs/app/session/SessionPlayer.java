// SKELETON
package app.session;

public class SessionPlayer {
}
