// SKELETON
package app.callbacks;

public class ListenerSet {
}
