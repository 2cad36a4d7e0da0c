// SKELETON
package app.session;

public class SessionCallback {
}
