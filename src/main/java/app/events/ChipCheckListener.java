package app.events;

import material.support.ChipCheckable;
import material.support.ChipCheckedTracker;

/**
 * Check-change listener a chip group puts on each of its chips (kind 29): a checked chip is
 * recorded in the group's tracker and an unchecked one is dropped from it.
 */
public final class ChipCheckListener implements ChipCheckable.OnCheckedChangeListener {
    public final Object target;
    public final int kind;

    public ChipCheckListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(ChipCheckable checkable, boolean isChecked) {
        ChipCheckedTracker tracker = (ChipCheckedTracker) target;
        if (isChecked) {
            tracker.checkChip(checkable);
        } else {
            tracker.uncheckChip(checkable);
        }
    }
}
