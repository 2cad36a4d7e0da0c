package app.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;

import java.util.HashSet;

/** The members of a group as rows of names; selected ones are highlighted. */
public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final HashSet<Integer> selectedIds = new HashSet<>();
    /** Told of taps and long presses on a member. */
    public MemberListFragment fragment;
    private final DcContext dcContext;
    private int[] memberIds = new int[0];

    public MemberAdapter(DcContext dcContext) {
        this.dcContext = dcContext;
    }

    public void setMembers(int[] ids) {
        memberIds = ids;
        selectedIds.retainAll(java.util.Arrays.stream(ids).boxed().collect(java.util.stream.Collectors.toSet()));
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int contactId = memberIds[position];
        TextView view = (TextView) holder.itemView;
        view.setText(dcContext.getContact(contactId).getDisplayName());
        view.setActivated(selectedIds.contains(contactId));
        if (fragment != null) {
            view.setOnClickListener(v -> fragment.onMemberClicked(contactId, false));
            view.setOnLongClickListener(v -> fragment.onMemberClicked(contactId, true));
        }
    }

    @Override
    public int getItemCount() {
        return memberIds.length;
    }
}
