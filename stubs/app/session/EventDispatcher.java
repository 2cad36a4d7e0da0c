// SKELETON
package app.session;

public class EventDispatcher {
}
