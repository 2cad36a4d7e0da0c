// Stand-in for androidx.work.impl.constraints.controllers.NetworkConnectedController (no androidx.work artifact is in the
// build).
package androidx.work.impl.constraints.controllers;

import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/** Holds back work that needs any connected network. */
public final class NetworkConnectedController extends ConstraintController<NetworkState> {
    public NetworkConnectedController(ConstraintTracker<NetworkState> tracker) {
        super(tracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // From API 26 a connection counts only once the system has validated it.
        if (Build.VERSION.SDK_INT >= 26) {
            return !value.isConnected || !value.isValidated;
        }
        return !value.isConnected;
    }
}
