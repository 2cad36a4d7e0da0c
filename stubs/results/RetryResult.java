// Stand-in for WorkManager's worker result "retry" (androidx.work is not in the build).
package results;

public final class RetryResult {
}
