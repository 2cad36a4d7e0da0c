// Stand-in for androidx.work.impl.constraints.controllers.NetworkMeteredController (no androidx.work artifact is in the
// build).
package androidx.work.impl.constraints.controllers;

import android.os.Build;

import androidx.work.NetworkType;
import androidx.work.impl.constraints.NetworkState;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.model.WorkSpec;

/** Holds back work that needs a metered network. */
public final class NetworkMeteredController extends ConstraintController<NetworkState> {
    public NetworkMeteredController(ConstraintTracker<NetworkState> tracker) {
        super(tracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // Metered networks are only reported from API 26; before that only the connection is
        // checked.
        if (Build.VERSION.SDK_INT < 26) {
            return !value.isConnected;
        }
        return !value.isConnected || !value.isMetered;
    }
}
