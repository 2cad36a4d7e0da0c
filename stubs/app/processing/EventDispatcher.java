// SKELETON
package app.processing;

public class EventDispatcher {
}
