/*
 * Builds the results as plain TextView rows in a vertical LinearLayout inside a ScrollView. The
 * query from the arguments runs once the view exists. Later calls to search clear and refill the
 * same layout.
 */
package ui.click;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import com.b44t.messenger.DcChatlist;
import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import org.thoughtcrime.securesms.ConversationListActivity;

import accounts.AccountHolder;

/**
 * Search results over the chat list (argument "query"): chats by name, contacts without a chat,
 * then messages by text, each row tapped through ClickDispatcher kinds 1, 2 and 0. Taps are
 * ignored while actionMode is set.
 */
public class SearchFragment extends Fragment implements SearchListener {
    public ActionMode actionMode;
    private LinearLayout results;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        results = new LinearLayout(requireContext());
        results.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(results);
        search(getArguments() == null ? null : getArguments().getString("query"));
        return scroll;
    }

    /** Shows what matches the query. */
    public void search(String query) {
        // results is set only in onCreateView, so a search before the view exists does nothing.
        if (results == null) return;
        results.removeAllViews();
        // A null query still clears earlier rows, which leaves the list empty.
        if (query == null) return;
        DcContext dcContext = AccountHolder.getContext(requireContext());
        // The chat name filter comes from the core's chatlist query with specials left out.
        DcChatlist chats = dcContext.getChatlist(DcContext.DC_GCL_NO_SPECIALS, query, 0);
        for (int i = 0; i < chats.getCnt(); i++) {
            addRow(chats.getChat(i).getName(), 1, chats.getItem(i));
        }
        for (int contactId : dcContext.getContacts(0, query)) {
            DcContact contact = dcContext.getContact(contactId);
            // Only contacts whose chat id is 0, meaning they have no chat yet, get a row here.
            if (dcContext.getChatIdByContactId(contactId) == 0) addRow(contact.getDisplayName(), 2, contact);
        }
        for (int msgId : dcContext.searchMsgs(0, query)) {
            DcMsg msg = dcContext.getMsg(msgId);
            // Message rows show the raw message text.
            addRow(msg.getText(), 0, msg);
        }
    }

    private void addRow(String text, int kind, Object item) {
        TextView row = new TextView(requireContext());
        row.setText(text);
        // These padding values are raw pixels, not dp.
        row.setPadding(48, 32, 48, 32);
        // Each row gets its own dispatcher that carries the row's kind and core object.
        row.setOnClickListener(new ClickDispatcher(kind, this, item));
        results.addView(row);
    }

    public void openChat(int chatId) {
        ConversationListActivity activity = (ConversationListActivity) getActivity();
        // A detached fragment has no activity, and an active action mode blocks opening.
        if (activity != null && actionMode == null) activity.openConversation(chatId, -1);
    }
}
