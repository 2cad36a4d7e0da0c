// SKELETON
package app.session;

public class SessionCommand {
}
