// Stand-in for androidx.work.impl.constraints.trackers.StorageNotLowTracker (no androidx.work
// artifact is in the build).
package androidx.work.impl.constraints.trackers;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/** Whether storage is not low, from the sticky storage broadcasts. */
public final class StorageNotLowTracker extends ConstraintTracker<Boolean> {
    public StorageNotLowTracker(Context context) {
        super(context);
    }

    @Override
    public Boolean readSystemState() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
        Intent intent = appContext.registerReceiver(null, filter);
        // No sticky broadcast means storage was never reported low.
        if (intent == null || intent.getAction() == null) {
            return true;
        }
        return !Intent.ACTION_DEVICE_STORAGE_LOW.equals(intent.getAction());
    }
}
