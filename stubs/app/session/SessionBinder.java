// SKELETON
package app.session;

public class SessionBinder {
}
