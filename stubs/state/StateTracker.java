// Stand-in for WorkManager's settable future of an operation's result (androidx.work is not in
// the build): completes with the ready state or fails with the reason.
package state;

import java.util.concurrent.CompletableFuture;

import uistate.ReadyState;

public final class StateTracker extends CompletableFuture<ReadyState> {
    public void onReady(ReadyState state) {
        complete(state);
    }

    public void onFailed(Throwable reason) {
        completeExceptionally(reason);
    }
}
