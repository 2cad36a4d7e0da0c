package app.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;

import java.util.HashSet;

/**
 * The members of a group as rows of names, selected ones highlighted; or, for a contact, the
 * chats shared with it, each opening its chat.
 */
public class MemberAdapter extends ChatItemsAdapter {
    /** The same set as selectedPositions: the contact ids of the selected members. */
    public final HashSet<Integer> selectedIds = selectedPositions;
    private final DcContext dcContext;
    private int[] memberIds = new int[0];
    /** The shared chats, listed instead of members when set. */
    private int[] chatIds;

    public MemberAdapter(DcContext dcContext) {
        this.dcContext = dcContext;
    }

    public void setMembers(int[] ids) {
        memberIds = ids;
        selectedIds.retainAll(java.util.Arrays.stream(ids).boxed().collect(java.util.stream.Collectors.toSet()));
        notifyDataSetChanged();
    }

    public void setChats(int[] ids) {
        chatIds = ids;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        if (chatIds != null) {
            view.setText(dcContext.getChat(chatIds[position]).getName());
            view.setOnClickListener(new OpenChatClickListener(this, chatIds[position], 0));
            return;
        }
        int contactId = memberIds[position];
        view.setText(dcContext.getContact(contactId).getDisplayName());
        view.setActivated(selectedIds.contains(contactId));
        // A long press starts the selection; while selecting, a tap toggles the member.
        view.setOnClickListener(v -> {
            if (fragment.actionMode != null) fragment.toggleItem(contactId);
        });
        view.setOnLongClickListener(new ChatLongClickListener(this, contactId));
    }

    @Override
    public int getItemCount() {
        return chatIds != null ? chatIds.length : memberIds.length;
    }
}
