// Stand-in for androidx.work.Configuration (no androidx.work artifact is in the build): WorkManager
// settings; only the scheduler limit is kept.
package androidx.work;

/** WorkManager settings. */
public final class Configuration {
    /** The fewest pieces of work handed to schedulers at once that WorkManager accepts. */
    public static final int MIN_SCHEDULER_LIMIT = 20;

    private final int maxSchedulerLimit;

    public Configuration(int maxSchedulerLimit) {
        this.maxSchedulerLimit = Math.max(maxSchedulerLimit, MIN_SCHEDULER_LIMIT);
    }

    public int getMaxSchedulerLimit() {
        return maxSchedulerLimit;
    }
}
