// Stand-in for WorkManager's execution listener (androidx.work is not in the build).
package work;

import androidx.work.impl.model.WorkGenerationalId;

public interface ExecutionObserver {
    void onExecuted(WorkGenerationalId id, boolean needsReschedule);
}
