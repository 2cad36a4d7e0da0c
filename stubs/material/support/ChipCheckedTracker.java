// Stand-in for com.google.android.material.internal.CheckableGroup (material 1.8+, not in the
// served material 1.1.0): which of a group's chips are checked.
package material.support;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The chips of one group by id, and the ids of the checked ones. */
public final class ChipCheckedTracker {
    public final Map<Integer, ChipCheckable> chips = new HashMap<>();
    public final Set<Integer> checkedIds = new HashSet<>();

    /** Records the chip as checked and checks it; false when it was already recorded. */
    public boolean checkChip(ChipCheckable chip) {
        int id = chip.getId();
        if (checkedIds.contains(id)) {
            return false;
        }
        boolean changed = checkedIds.add(id);
        if (!chip.isChecked()) {
            chip.setChecked(true);
        }
        return changed;
    }

    /** Forgets the chip as checked and unchecks it; false when it was not recorded. */
    public boolean uncheckChip(ChipCheckable chip) {
        int id = chip.getId();
        if (!checkedIds.contains(id)) {
            return false;
        }
        checkedIds.remove(id);
        if (chip.isChecked()) {
            chip.setChecked(false);
        }
        return true;
    }
}
