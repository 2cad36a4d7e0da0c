// SKELETON
package app.processing;

public class ListenerDispatcher {
}
