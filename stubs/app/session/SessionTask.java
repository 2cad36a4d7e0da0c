// SKELETON
package app.session;

public class SessionTask {
}
