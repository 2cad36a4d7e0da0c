// SKELETON
package app.session;

public class SessionConfig {
}
