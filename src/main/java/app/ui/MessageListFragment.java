package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcEvent;

import org.thoughtcrime.securesms.reactions.AddReactionView;

import app.backup.OffsetBitSource;

/** The message list of one open chat, hosted by the conversation activity; its rows' actions. */
public class MessageListFragment extends app.ConversationFragment {
    public RecyclerView messageList;
    public View scrollButton;
    public AddReactionView addReactionView;
    /** Debounces the after-scroll task: a Handler in delegate, the delay in ms in bits. */
    public final OffsetBitSource scrollDebouncer = new OffsetBitSource(0);
    /** The hosting activity's callbacks (the conversation activity). */
    public Object listener;

    @Override
    public void onAttach(android.content.Context context) {
        super.onAttach(context);
        listener = context;
    }

    /** The hosting activity subscribes to the chat's events and reloads the list. */
    @Override
    public void onEvent(DcEvent event) {
    }
}
