package app;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcMsg;

import java.util.LinkedHashSet;
import java.util.Set;

import org.thoughtcrime.securesms.R;

import app.ui.MessageActionsFragment;

/**
 * Message list of one chat with its scroll button; a long press selects messages in an action mode
 * (the selectionCallback): details, delete and share.
 */
public abstract class ConversationFragment extends MessageActionsFragment implements ActionMode.Callback {
    public int chatId;
    public ActionMode actionMode;
    public RecyclerView list;
    public View bottomButton;

    public ConversationAdapter listAdapter() {
        return (ConversationAdapter) list.getAdapter();
    }

    /** Starts the selection's action mode unless one runs; the row's tap (ClickDispatcher kind 8) then toggles the message. */
    public void startSelection() {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(this);
            selectionCallback = actionMode;
        }
    }

    /** Shows the selection's actions only while something is selected: details for one message, share when each has a file. */
    public void updateMenu(Menu menu) {
        Set<DcMsg> selected = listAdapter().selectedItems();
        boolean any = !selected.isEmpty();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(any);
        }
        boolean files = any;
        for (DcMsg msg : selected) {
            files &= msg.getFileAsFile() != null;
        }
        menu.findItem(R.id.details).setVisible(selected.size() == 1);
        menu.findItem(R.id.share).setVisible(files);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.conversation_context, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /** Details close the selection; delete asks first, and its deletion closes it; share closes it. */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Set<DcMsg> selected = new LinkedHashSet<>(listAdapter().selectedItems());
        if (item.getItemId() == R.id.details) {
            showMessageInfo(getSingleMessage(selected));
            mode.finish();
        } else if (item.getItemId() == R.id.delete) {
            Runnable deleted = () -> deleteMessages(selected);
            confirmDelete(chatId, DcMsg.msgSetToIds(selected), deleted, deleted);
        } else if (item.getItemId() == R.id.share) {
            shareMessages(selected);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        selectionCallback = null;
        listAdapter().selectedItems().clear();
        listAdapter().notifyDataSetChanged();
        bottomButton.setVisibility(View.INVISIBLE);
    }
}
