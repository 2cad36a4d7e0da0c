package app;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.MessageActionsFragment;

/** Message list of one chat with its scroll button; long selections run in an action mode. */
public abstract class ConversationFragment extends MessageActionsFragment {
    public int chatId;
    public ActionMode actionMode;
    public RecyclerView list;
    public View bottomButton;

    public ConversationAdapter listAdapter() {
        return (ConversationAdapter) list.getAdapter();
    }

    /** Shows the selection's actions only while something is selected. */
    public void updateMenu(Menu menu) {
        boolean any = !listAdapter().selectedItems().isEmpty();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(any);
        }
    }
}
