package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/** Adapter of a chat's message list; messageIds holds the shown message ids, oldest first; row 0 shows the newest. */
public abstract class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int[] messageIds = new int[0];
    /** Position of the message to highlight (one jumped to), or -1. */
    public int selectedIndex = -1;

    /** Rebinds the row at position so it shows the highlight. */
    public void select(int position) {
        notifyItemChanged(position);
    }
}
