package app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcMsg;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import callbacks.FragmentCallback;

/** Messages of one chat; a tap on a row goes to ClickDispatcher kind 8 (select, or act on info messages). */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final DcChat dcChat;
    public final List<DcMsg> messages = new ArrayList<>();
    public final Set<DcMsg> selectedMessages = new LinkedHashSet<>();
    public FragmentCallback clickListener;

    public ConversationAdapter(DcChat dcChat, FragmentCallback clickListener) {
        this.dcChat = dcChat;
        this.clickListener = clickListener;
    }

    public Set<DcMsg> selectedItems() {
        return selectedMessages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new MessageRow(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageRow row = (MessageRow) holder.itemView;
        row.msg = messages.get(position);
        row.setText(row.msg.getText());
        row.setActivated(selectedMessages.contains(row.msg));
        row.setOnClickListener(new ui.click.ClickDispatcher(8, this, row));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /** One message as a text row. */
    public static final class MessageRow extends TextView implements BindableConversationItem {
        DcMsg msg;

        public MessageRow(Context context) {
            super(context);
        }

        @Override
        public DcMsg getMessageRecord() {
            return msg;
        }
    }
}
