package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcChatlist;

import org.thoughtcrime.securesms.ProfileActivity;

import app.dispatch.ActionDispatcher;

/**
 * The members of one group chat (chat_id), selectable to remove them by the member list's action
 * mode (ActionDispatcher's default role); for a one-to-one chat, the other chats shared with its
 * contact (contact_id).
 */
public class MemberListFragment extends ChatItemsFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MemberAdapter(dcContext);
        adapter.fragment = this;
        adapter.host = this;
        actionModeCallback = new ActionDispatcher(this, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        DcChat chat = chatId == 0 ? null : dcContext.getChat(chatId);
        if (chat != null && chat.isMultiUser()) {
            adapter.entry = chat;
            adapter.setMembers(dcContext.getChatContacts(chatId));
        } else {
            DcChatlist shared = dcContext.getChatlist(0, null, contactId);
            adapter.setChats(java.util.stream.IntStream.range(0, shared.getCnt()).map(i -> shared.getChat(i).getId())
                    .filter(id -> id != chatId).toArray());
        }
        return list;
    }

    /** A chat's actions are the menu of its profile. */
    @Override
    public void showChatActions(int chatId) {
        startActivity(new Intent(requireContext(), ProfileActivity.class).putExtra("chat_id", chatId));
    }

    /** The string resource res filled with args. */
    public String formatString(Object[] args, int res) {
        return getString(res, args);
    }
}
