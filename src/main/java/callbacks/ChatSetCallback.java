package callbacks;

import com.b44t.messenger.DcContext;

import java.util.Set;

import app.ui.ConversationSelectionBase;
import dialogs.MuteDialog;

/** Applies a choice to a set of chats, by kind: 2 mutes them for the chosen time and leaves selection mode. */
public final class ChatSetCallback implements MuteDialog.MuteListener {
    public final ConversationSelectionBase fragment;
    public final Set<Long> chatIds;
    public final DcContext dcContext;
    public final int kind;

    public ChatSetCallback(ConversationSelectionBase fragment, Set<Long> chatIds, DcContext dcContext, int kind) {
        this.fragment = fragment;
        this.chatIds = chatIds;
        this.dcContext = dcContext;
        this.kind = kind;
    }

    @Override
    public void onMuted(long seconds) {
        if (kind != 2) return;
        for (Long chatId : chatIds) dcContext.setChatMuteDuration(chatId.intValue(), seconds);
        fragment.exitSelectionMode();
    }
}
