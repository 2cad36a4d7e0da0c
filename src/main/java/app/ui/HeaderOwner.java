package app.ui;

import androidx.recyclerview.widget.RecyclerView;

/** Adapter of a chat's message list; messageIds holds the shown message ids, newest first. */
public abstract class HeaderOwner extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int[] messageIds = new int[0];
}
