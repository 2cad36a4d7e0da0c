// Stand-in for WorkManager's serial executor (androidx.work is not in the build): runs the tasks
// on the underlying executor one after another, in order.
package executors;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

import app.media.DispatchTask;

public final class SerialRunner implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialRunner(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        tasks.add(new DispatchTask(16, this, command));
        if (active == null) {
            scheduleNext();
        }
    }

    /** Hands the next queued task to the executor. */
    public synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
