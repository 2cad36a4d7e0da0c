package actions;

import android.content.DialogInterface;

import com.b44t.messenger.DcContext;

import java.util.HashSet;
import java.util.Set;

import app.ui.ConversationSelectionBase;
import app.ui.DeleteChatsTask;

/** Confirmed deletion of the selected chats: deletes a copy of the selection off the main thread and leaves selection mode. */
public final class DeleteChatsListener implements DialogInterface.OnClickListener {
    public final ConversationSelectionBase fragment;
    public final DcContext dcContext;
    public final Set<Long> chatIds;

    public DeleteChatsListener(ConversationSelectionBase fragment, DcContext dcContext, Set<Long> chatIds) {
        this.fragment = fragment;
        this.dcContext = dcContext;
        this.chatIds = chatIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new DeleteChatsTask(fragment, dcContext, new HashSet<>(chatIds)).execute();
        fragment.exitSelectionMode();
    }
}
