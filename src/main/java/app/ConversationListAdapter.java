/*
 * A RecyclerView adapter over one fixed DcChatlist. The item count comes from getCnt, each
 * position is bound to that chat in a ConversationListItem, and each bind attaches a
 * ClickDispatcher holding this adapter and the row.
 */
package app;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcChatlist;

import org.thoughtcrime.securesms.ConversationListItem;

/** Chat list rows; a tap goes to ClickDispatcher kind 9, which opens the chat through the listener. */
public class ConversationListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** Opens a chat. */
    public interface Listener {
        void openChat(int chatId);
    }

    public final DcChatlist chatlist;
    public Listener listener;

    public ConversationListAdapter(DcChatlist chatlist, Listener listener) {
        this.chatlist = chatlist;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the row
        // view.
        return new RecyclerView.ViewHolder(new ConversationListItem(parent.getContext(), null)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConversationListItem item = (ConversationListItem) holder.itemView;
        // The chat list is final, so showing a changed list takes a new adapter.
        item.bind(chatlist.getChat(position), 0, false);
        // A new dispatcher on every bind replaces the one a recycled row carried, so a tap reaches
        // the chat now at that position.
        item.setOnClickListener(new ui.click.ClickDispatcher(9, this, item));
    }

    @Override
    public int getItemCount() {
        return chatlist.getCnt();
    }
}
