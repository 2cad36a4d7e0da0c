// Stand-in for com.google.android.material.chip.ChipGroup, whose private check tracking the chip
// internals reach into (the served material 1.1.0 keeps it private): a row of chips whose checked
// ids are tracked as chips are added and removed.
package material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import material.support.ChipCheckedTracker;

/** Lays its chips out in a row and tracks which are checked. */
public class ChipGroup extends LinearLayout {
    public final ChipCheckedTracker checkableGroup = new ChipCheckedTracker();
    private final ChipGroupHierarchyListener passThroughListener = new ChipGroupHierarchyListener(this);

    public ChipGroup(Context context) {
        this(context, null);
    }

    public ChipGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnHierarchyChangeListener(passThroughListener);
    }

    /** Listeners set from outside run after the group's own tracking. */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        passThroughListener.previousListener = listener;
    }
}
