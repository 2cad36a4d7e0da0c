// Stand-in for the bundled media library: an action waiting to run.
package lifecycle;

public interface PendingAction {
    void run();
}
