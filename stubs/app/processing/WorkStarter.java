// Stand-in for WorkManager's work launcher (androidx.work is not in the build).
package app.processing;

import work.WorkToken;

public interface WorkStarter {
    /** Stops the work the token started, for the given stop reason. */
    void stopWork(WorkToken token, int reason);
}
