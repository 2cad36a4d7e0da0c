// SKELETON
package app.session;

public class SessionStub {
}
