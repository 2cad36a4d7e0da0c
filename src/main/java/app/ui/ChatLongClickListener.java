package app.ui;

import android.view.View;

import com.b44t.messenger.DcChat;

import java.util.HashSet;

/**
 * 列表项的长按监听器.
 */
public final class ChatLongClickListener implements View.OnLongClickListener {

    public final ChatItemsAdapter owner;
    public final int position;

    public ChatLongClickListener(ChatItemsAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        ChatItemsFragment f = owner.fragment;
        int pos = position;
        // 仅位置 1 和大于 9 的项支持长按选择
        if (pos > 9 || pos == 1) {
            if (f.actionMode != null) {
                f.toggleItem(pos);
                return true;
            } else {
                // Without an action mode, selection starts only when the chat can send and is
                // encrypted.
                DcChat chat = f.dcContext.getChat(f.chatId);
                boolean canModify = chat.canSend() && chat.isEncrypted();
                if (canModify) {
                    ChatItemsAdapter item = f.adapter;
                    HashSet<Integer> set = item.selectedPositions;
                    // Remove-or-add toggles the position in the set.
                    if (!set.remove(pos)) {
                        set.add(pos);
                    }
                    item.notifyDataSetChanged();
                    f.actionMode = ((androidx.appcompat.app.AppCompatActivity) f.requireActivity())
                            .startSupportActionMode(f.actionModeCallback);
                }
            }
            return true;
        }
        return true;
    }
}
