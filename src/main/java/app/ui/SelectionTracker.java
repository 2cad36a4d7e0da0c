/*
 * Adapter base that holds a synchronized set of selected item ids and a selection flag. Subclasses
 * supply selectAll and onSelectionChange.
 */
package app.ui;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class SelectionTracker extends androidx.recyclerview.widget.RecyclerView.Adapter {
    public final Set<Long> selectedIds = Collections.synchronizedSet(new HashSet<>());
    public boolean selectionActive = false;

    public abstract void onSelectionChange();

    public abstract void selectAll();

    /**
     * Flips one id in or out of the set and never adds -1. It does not call onSelectionChange
     * itself.
     */
    public final void toggleId(long id) {
        Set set = this.selectedIds;
        if (set.contains(Long.valueOf(id))) {
            set.remove(Long.valueOf(id));
        } else if (id != -1) {
            set.add(Long.valueOf(id));
        }
    }
}
