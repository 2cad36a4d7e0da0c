// Stand-in for androidx.work.impl.constraints.trackers.BatteryNotLowTracker (no androidx.work
// artifact is in the build).
package androidx.work.impl.constraints.trackers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Whether the battery is above 15 %, or its state is unknown. */
public final class BatteryNotLowTracker extends ConstraintTracker<Boolean> {
    private static final float BATTERY_LOW_THRESHOLD = 0.15f;

    public BatteryNotLowTracker(Context context) {
        super(context);
    }

    @Override
    public Boolean readSystemState() {
        Intent intent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intent == null) {
            return false;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        float percentage = level / (float) scale;
        return status == BatteryManager.BATTERY_STATUS_UNKNOWN || percentage > BATTERY_LOW_THRESHOLD;
    }
}
