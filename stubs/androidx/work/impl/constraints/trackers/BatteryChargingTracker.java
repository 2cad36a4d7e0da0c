// Stand-in for androidx.work.impl.constraints.trackers.BatteryChargingTracker (no androidx.work
// artifact is in the build).
package androidx.work.impl.constraints.trackers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

/** Whether the device is charging, from the sticky battery broadcast. */
public final class BatteryChargingTracker extends ConstraintTracker<Boolean> {
    public BatteryChargingTracker(Context context) {
        super(context);
    }

    @Override
    public Boolean readSystemState() {
        Intent intent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 23) {
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
        }
        return intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }
}
