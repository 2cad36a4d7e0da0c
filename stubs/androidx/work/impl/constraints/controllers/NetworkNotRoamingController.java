// Stand-in for androidx.work.impl.constraints.controllers.NetworkNotRoamingController (no androidx.work artifact is in the
// build).
package androidx.work.impl.constraints.controllers;

import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/** Holds back work that needs a network that is not roaming. */
public final class NetworkNotRoamingController extends ConstraintController<NetworkState> {
    public NetworkNotRoamingController(ConstraintTracker<NetworkState> tracker) {
        super(tracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // Roaming is only reported from API 24; before that only the connection is checked.
        if (Build.VERSION.SDK_INT < 24) {
            return !value.isConnected;
        }
        return !value.isConnected || !value.isNotRoaming;
    }
}
