// Stand-in for WorkManager's start-stop token (androidx.work is not in the build): the work it
// started.
package work;

import androidx.work.impl.model.WorkGenerationalId;

public final class WorkToken {
    public final WorkGenerationalId id;

    public WorkToken(WorkGenerationalId id) {
        this.id = id;
    }
}
