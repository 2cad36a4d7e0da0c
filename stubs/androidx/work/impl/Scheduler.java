// Stand-in for androidx.work.impl.Scheduler (no androidx.work artifact is in the build).
package androidx.work.impl;

import androidx.work.impl.model.WorkSpec;

/** Something that runs work at the right time, such as the system job scheduler. */
public interface Scheduler {
    void schedule(WorkSpec... workSpecs);

    void cancel(String workSpecId);
}
