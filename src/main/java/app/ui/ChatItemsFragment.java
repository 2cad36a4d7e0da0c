package app.ui;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.b44t.messenger.DcContext;

import ui.ActivityHost;

/** A chat's item list with selection by long press; the action mode lives while items are selected. */
public abstract class ChatItemsFragment extends Fragment implements ActivityHost {
    public DcContext dcContext;
    public int chatId;
    public MemberAdapter adapter;
    public ActionMode actionMode;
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
