// Stand-in for WorkManager's time limiter (androidx.work is not in the build): stops work that runs
// too long through its launcher.
package scheduling;

import app.processing.WorkStarter;

public final class WorkTimeLimiter {
    public final WorkStarter launcher;

    public WorkTimeLimiter(WorkStarter launcher) {
        this.launcher = launcher;
    }
}
