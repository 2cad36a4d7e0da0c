package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcEvent;
import com.b44t.messenger.DcMsg;

import java.util.Set;

import accounts.AccountHolder;
import app.dispatch.ActionDispatcher;
import org.thoughtcrime.securesms.MediaPreviewActivity;
import viewmodel.GalleryViewModel;

/** The images, videos and files of one chat (chat_id), selectable for the gallery's action mode. */
public class GalleryFragment extends MessageActionsFragment {
    public int chatId;
    public ActionMode actionMode;
    private final GalleryAdapter adapter = new GalleryAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatId = getArguments() == null ? 0 : getArguments().getInt("chat_id");
        adapter.fragment = this;
    }

    /**
     * A tap opens the picture; a long press, or a tap while selecting, toggles it in the selection
     * and runs the gallery's action mode (ActionDispatcher type 21).
     */
    public boolean onItemClicked(DcMsg msg, boolean longPress) {
        if (actionMode == null && !longPress) {
            startActivity(new Intent(requireContext(), MediaPreviewActivity.class).putExtra("dc_msg_id", msg.getId()).putExtra("left_is_recent", true));
            return true;
        }
        if (!adapter.selected.remove(msg)) adapter.selected.add(msg);
        adapter.notifyDataSetChanged();
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) requireActivity()).startSupportActionMode(new ActionDispatcher(this, 21));
        } else if (adapter.selected.isEmpty()) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(adapter.selected.size()));
            updateMenu(actionMode.getMenu());
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new GridLayoutManager(requireContext(), 4));
        list.setAdapter(adapter);
        reload();
        // The gallery reloads when its actions change messages (GalleryViewModel) or the core does.
        new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(GalleryViewModel.class)
                .changes.observe(getViewLifecycleOwner(), n -> reload());
        AccountHolder.getEventCenter(requireContext()).addListener(DcContext.DC_EVENT_MSGS_CHANGED, this);
        return list;
    }

    @Override
    public void onDestroyView() {
        AccountHolder.getEventCenter(requireContext()).removeListener(this);
        super.onDestroyView();
    }

    /** Reads the chat's media messages again. */
    public void reload() {
        DcContext dcContext = AccountHolder.getDcContext(requireContext());
        adapter.source.items.clear();
        for (int id : dcContext.getChatMedia(chatId, DcMsg.DC_MSG_IMAGE, DcMsg.DC_MSG_GIF, DcMsg.DC_MSG_VIDEO)) {
            adapter.source.items.add(dcContext.getMsg(id));
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEvent(DcEvent event) {
        reload();
    }

    public GalleryAdapter getListAdapter() {
        return adapter;
    }

    /** Items that act on one message show only for a single selection; resend only for failed ones. */
    public void updateMenu(Menu menu) {
        Set<DcMsg> selected = adapter.getSelectedMessages();
        boolean single = selected.size() == 1;
        boolean allFailed = !selected.isEmpty();
        for (DcMsg msg : selected) {
            allFailed &= msg.isFailed();
        }
        menu.findItem(org.thoughtcrime.securesms.R.id.details).setVisible(single);
        menu.findItem(org.thoughtcrime.securesms.R.id.share).setVisible(single);
        menu.findItem(org.thoughtcrime.securesms.R.id.show_in_chat).setVisible(single);
        menu.findItem(org.thoughtcrime.securesms.R.id.menu_add_to_home_screen).setVisible(single
                && selected.iterator().next().getType() == DcMsg.DC_MSG_WEBXDC);
        menu.findItem(org.thoughtcrime.securesms.R.id.menu_resend).setVisible(allFailed);
    }

    /** Sends the failed messages of the selection again. */
    public void resendMessages(Set<DcMsg> messages) {
        AccountHolder.getDcContext(requireContext()).resendMsgs(DcMsg.msgSetToIds(messages));
    }
}
