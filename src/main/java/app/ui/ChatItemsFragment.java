package app.ui;

import androidx.appcompat.view.ActionMode;

import ui.ActivityHost;

/** A profile's item list with selection by long press; the action mode lives while items are selected. */
public abstract class ChatItemsFragment extends app.ProfileFragment implements ActivityHost {
    public MemberAdapter adapter;
    public ActionMode.Callback actionModeCallback;

    /** Toggles one position; the action mode ends with the last selected item, else shows the count. */
    public void toggleItem(int position) {
        if (!adapter.selectedPositions.remove(position)) {
            adapter.selectedPositions.add(position);
        }
        adapter.notifyDataSetChanged();
        if (adapter.selectedPositions.isEmpty() && actionMode != null) {
            actionMode.finish();
            actionMode = null;
        } else if (actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.selectedPositions.size()));
        }
    }
}
