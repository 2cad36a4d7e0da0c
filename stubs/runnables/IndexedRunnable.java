// SKELETON
package runnables;

public class IndexedRunnable {
}
