// Stand-in for WorkManager's worker wrapper (androidx.work is not in the build): the future of the
// worker's result.
package work;

import futures.SettableResult;

public final class PlaybackException {
    public final SettableResult resultFuture = new SettableResult();
}
