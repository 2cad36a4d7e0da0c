// SKELETON
package analytics;

public class ActionRunnable {
}
