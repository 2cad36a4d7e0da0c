package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import app.dispatch.ActionDispatcher;

/** The members of one group chat (chat_id), selectable to remove them. */
public class MemberListFragment extends Fragment {
    public int chatId;
    public DcContext dcContext;
    public MemberAdapter adapter;
    public ActionMode actionMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatId = getArguments() == null ? 0 : getArguments().getInt("chat_id");
        dcContext = AccountHolder.getDcContext(requireContext());
        adapter = new MemberAdapter(dcContext);
        adapter.fragment = this;
    }

    /**
     * A long press, or a tap while selecting, toggles the member in the selection, run by the
     * member list's action mode (ActionDispatcher's default role) that offers removal.
     */
    public boolean onMemberClicked(int contactId, boolean longPress) {
        if (actionMode == null && !longPress) return false;
        if (!adapter.selectedIds.remove(contactId)) adapter.selectedIds.add(contactId);
        adapter.notifyDataSetChanged();
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(new ActionDispatcher(this, 0));
        } else if (adapter.selectedIds.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(adapter.selectedIds.size()));
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(adapter);
        adapter.setMembers(dcContext.getChatContacts(chatId));
        return list;
    }

    /** The string resource res filled with args. */
    public String formatString(Object[] args, int res) {
        return getString(res, args);
    }
}
