// Stand-in for the bundled media library: work waiting to run once a value is provided.
package analytics;

public interface ActionRunnable extends Runnable {
}
