package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcChat;

import java.util.HashSet;

import ui.ActivityHost;

/** Base of the chat item lists: their host, fragment, the group entry (null for a one-to-one chat) and the selected positions. */
public abstract class ChatItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ActivityHost host;
    public ChatItemsFragment fragment;
    public DcChat entry;
    public final HashSet<Integer> selectedPositions = new HashSet<>();
}
