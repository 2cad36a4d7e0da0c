// Stand-in for androidx.work.impl.Schedulers (no androidx.work artifact is in the build): hands
// enqueued work that no scheduler has yet to every scheduler.
package androidx.work.impl;

import androidx.work.Configuration;
import androidx.work.impl.model.WorkSpec;

import java.util.List;

/** Passes eligible work to the schedulers. */
public final class Schedulers {
    private Schedulers() {
    }

    public static void schedule(Configuration configuration, WorkDatabase workDatabase, List<Scheduler> schedulers) {
        if (schedulers == null || schedulers.isEmpty()) {
            return;
        }
        List<WorkSpec> eligible;
        workDatabase.beginTransaction();
        try {
            eligible = workDatabase.getEligibleWorkForScheduling(configuration.getMaxSchedulerLimit());
            long now = System.currentTimeMillis();
            for (WorkSpec workSpec : eligible) {
                workDatabase.markWorkSpecScheduled(workSpec.id, now);
            }
            workDatabase.setTransactionSuccessful();
        } finally {
            workDatabase.endTransaction();
        }
        if (eligible.isEmpty()) {
            return;
        }
        WorkSpec[] workSpecs = eligible.toArray(new WorkSpec[0]);
        for (Scheduler scheduler : schedulers) {
            scheduler.schedule(workSpecs);
        }
    }
}
