package app;

import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcMsg;

import java.util.LinkedHashSet;
import java.util.Set;

import app.ui.MessageListAdapter;
import callbacks.FragmentCallback;

/** Messages of one chat; a tap on a row goes to ClickDispatcher kind 8 (select, or act on info messages). */
public abstract class ConversationAdapter extends MessageListAdapter {
    public DcChat dcChat;
    public final Set<DcMsg> selectedMessages = new LinkedHashSet<>();
    public FragmentCallback clickListener;

    public Set<DcMsg> selectedItems() {
        return selectedMessages;
    }
}
