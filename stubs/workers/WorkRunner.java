// Stand-in for WorkManager's worker wrapper (androidx.work is not in the build): starts the worker
// unless its result was cancelled.
package workers;

import futures.ListenableFuture;
import futures.SettableResult;

public final class WorkRunner {
    /** A worker whose work starts on demand. */
    public interface Worker {
        ListenableFuture startWork();
    }

    public final SettableResult result = new SettableResult();
    public final Worker worker;

    public WorkRunner(Worker worker) {
        this.worker = worker;
    }
}
