package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/** A main-thread step on an open chat, by kind: 3 redraws the message rows so their times stay current. */
public final class MessageListRefreshTask implements Runnable {
    public final MessageListFragment fragment;
    public final int kind;

    public MessageListRefreshTask(MessageListFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void run() {
        RecyclerView list = fragment.messageList;
        if (list != null && list.getAdapter() != null) {
            list.getAdapter().notifyDataSetChanged();
        }
    }
}
