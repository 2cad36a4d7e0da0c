package app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import callbacks.FragmentCallback;

/** Message list of one chat with a bottom button; long selections run in an action mode. */
public class ConversationFragment extends Fragment {
    public int chatId;
    public ActionMode actionMode;
    public RecyclerView list;
    public View bottomButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        chatId = getArguments() == null ? 0 : getArguments().getInt("chat_id", 0);
        DcContext dcContext = AccountHolder.getContext(requireContext());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        ConversationAdapter adapter = new ConversationAdapter(dcContext.getChat(chatId), new FragmentCallback(this));
        for (int id : dcContext.getChatMsgs(chatId, 0, 0)) adapter.messages.add(dcContext.getMsg(id));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1f));
        bottomButton = new Button(requireContext());
        root.addView(bottomButton);
        return root;
    }

    public ConversationAdapter listAdapter() {
        return (ConversationAdapter) list.getAdapter();
    }

    /** Shows the selection's actions only while something is selected. */
    public void updateMenu(Menu menu) {
        boolean any = !listAdapter().selectedItems().isEmpty();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(any);
        }
    }
}
