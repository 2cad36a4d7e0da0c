package ui.click;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

import org.thoughtcrime.securesms.ConversationListActivity;

/** Search results over the chat list; taps are ignored while actionMode is set. */
public class SearchFragment extends Fragment implements SearchListener {
    public ActionMode actionMode;

    public void openChat(int chatId) {
        ConversationListActivity activity = (ConversationListActivity) getActivity();
        if (activity != null && actionMode == null) activity.openConversation(chatId, -1);
    }
}
