/*
 * Keeps a ChipGroup's checkableGroup tracker in step with its children. Each Chip added directly
 * to the group gets an id if it lacks one, is registered by id, and is wired to the tracker's
 * check listener. Removing a Chip unregisters it and drops its checked id. Every add or remove,
 * for any child type, is then forwarded to previousListener if one is set.
 */
package material.chip;

import material.support.ChipCheckable;
import material.support.ChipCheckedTracker;

import app.events.ChipCheckListener;

import android.view.View;
import android.view.ViewGroup;

import material.chip.Chip;
import material.chip.ChipGroup;

public final class ChipGroupHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
    public final ChipGroup chipGroup;

    public ChipGroupHierarchyListener(ChipGroup chipGroup) {
        this.chipGroup = chipGroup;
    }

    /**
     * Optional chained listener, called after this class's own bookkeeping for both adds and
     * removes.
     */
    public ViewGroup.OnHierarchyChangeListener previousListener;

    @Override
    public final void onChildViewAdded(View view, View view2) {
        // Comparing with chipGroup limits the bookkeeping to direct children that are Chips.
        if (view == chipGroup && (view2 instanceof Chip)) {
            if (view2.getId() == View.NO_ID) {
                // The tracker keys chips by id, so a chip without one gets a generated id before
                // it is registered.
                view2.setId(View.generateViewId());
            }
            ChipCheckedTracker chipCheckedTracker = chipGroup.checkableGroup;
            Chip chip = (Chip) view2;
            chipCheckedTracker.chips.put(chip.getId(), chip);
            if (chip.isChecked()) {
                // A chip that is already checked when added is passed to checkChip, so the tracker
                // records its state.
                chipCheckedTracker.checkChip(chip);
            }
            chip.setInternalOnCheckedChangeListener(new ChipCheckListener(chipCheckedTracker, 29));
        }
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.previousListener;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewAdded(view, view2);
        }
    }

    @Override
    public final void onChildViewRemoved(View view, View view2) {
        if (view == chipGroup && (view2 instanceof Chip)) {
            ChipCheckedTracker chipCheckedTracker = chipGroup.checkableGroup;
            ChipCheckable chipCheckable = (Chip) view2;
            chipCheckedTracker.getClass();
            // The internal listener is cleared before unregistering, so the detached chip stops
            // reporting checks to the tracker.
            chipCheckable.setInternalOnCheckedChangeListener(null);
            chipCheckedTracker.chips.remove(Integer.valueOf(chipCheckable.getId()));
            chipCheckedTracker.checkedIds.remove(chipCheckable.getId());
        }
        ViewGroup.OnHierarchyChangeListener onHierarchyChangeListener = this.previousListener;
        if (onHierarchyChangeListener != null) {
            onHierarchyChangeListener.onChildViewRemoved(view, view2);
        }
    }
}
