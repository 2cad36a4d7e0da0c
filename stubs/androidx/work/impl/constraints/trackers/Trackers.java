// Stand-in for androidx.work.impl.constraints.trackers.Trackers (no androidx.work artifact is in
// the build): the app's single set of system-condition trackers.
package androidx.work.impl.constraints.trackers;

import android.content.Context;

import androidx.work.impl.constraints.NetworkState;

/** One tracker per system condition that work can wait for. */
public final class Trackers {
    public final ConstraintTracker<Boolean> batteryChargingTracker;
    public final BatteryNotLowTracker batteryNotLowTracker;
    public final ConstraintTracker<NetworkState> networkStateTracker;
    public final ConstraintTracker<Boolean> storageNotLowTracker;

    public Trackers(Context context) {
        this.batteryChargingTracker = new BatteryChargingTracker(context);
        this.batteryNotLowTracker = new BatteryNotLowTracker(context);
        this.networkStateTracker = new NetworkStateTracker(context);
        this.storageNotLowTracker = new StorageNotLowTracker(context);
    }
}
