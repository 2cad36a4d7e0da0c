package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcChatlist;
import com.b44t.messenger.DcContext;

import java.util.ArrayList;
import java.util.List;

import org.thoughtcrime.securesms.ConversationListItem;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;
import app.backup.MailUtils;

/** The chat list of the conversation list screen (archived ones with ARG_ARCHIVED), with inline multi-select. */
public class ChatListFragment extends ConversationSelectionBase {
    public static final String ARG_ARCHIVED = "archived";
    private final ChatAdapter adapter = new ChatAdapter();
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_list_fragment, container, false);
        RecyclerView list = view.findViewById(R.id.chat_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        emptyView = view.findViewById(R.id.chat_list_empty);
        newChatButton = view.findViewById(R.id.new_chat_button);
        newChatButton.setImageDrawable(requireContext().getDrawable(R.drawable.pencil));
        updateNewChatButton(false);
        loadChats(null);
        return view;
    }

    /** Reads the chats again, filtered by the query. */
    public void loadChats(String query) {
        DcContext dcContext = AccountHolder.getContext(requireContext());
        DcChatlist chatlist = dcContext.getChatlist(isArchived() ? DcContext.DC_GCL_ARCHIVED_ONLY : 0, query, 0);
        List<DcChat> chats = new ArrayList<>();
        for (int i = 0; i < chatlist.getCnt(); i++) chats.add(chatlist.getChat(i));
        adapter.chats = chats;
        adapter.selectedIds.retainAll(adapter.ids());
        adapter.notifyDataSetChanged();
        if (emptyView != null) emptyView.setVisibility(chats.isEmpty() ? View.VISIBLE : View.GONE);
        if (chats.isEmpty() && !MailUtils.isSharingIntent(requireActivity())) {
            newChatButton.startPulse(3000);
        } else {
            newChatButton.stopPulse();
        }
    }

    @Override
    public SelectionTracker getSelectionState() {
        return adapter;
    }

    @Override
    public boolean isArchived() {
        return getArguments() != null && getArguments().getBoolean(ARG_ARCHIVED);
    }

    @Override
    public void setNavigationIcon(boolean closeIcon) {
        refreshConversationList();
    }

    /** Rows of chats; taps open or toggle, a long press starts the selection. */
    private final class ChatAdapter extends SelectionTracker {
        List<DcChat> chats = new ArrayList<>();

        List<Long> ids() {
            List<Long> ids = new ArrayList<>();
            for (DcChat chat : chats) ids.add((long) chat.getId());
            return ids;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChatViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DcChat chat = chats.get(position);
            long chatId = chat.getId();
            ConversationListItem item = (ConversationListItem) holder.itemView;
            DcContext dcContext = AccountHolder.getContext(item.getContext());
            item.bind(chat, dcContext.getFreshMsgCount(chat.getId()), selectedIds.contains(chatId));
            item.setOnClickListener(v -> toggleSelection(chatId));
            item.setOnLongClickListener(v -> {
                if (chatId <= DcContext.DC_CHAT_ID_LAST_SPECIAL) return false;
                if (inSelectionMode) toggleSelection(chatId);
                else startSelection(chatId);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return chats.size();
        }

        @Override
        public void onSelectionChange() {
            notifyDataSetChanged();
        }

        @Override
        public void selectAll() {
            for (DcChat chat : chats) {
                if (chat.getId() > DcContext.DC_CHAT_ID_LAST_SPECIAL) selectedIds.add((long) chat.getId());
            }
            onSelectionChange();
        }
    }
}
