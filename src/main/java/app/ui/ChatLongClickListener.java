/*
 * Handles long presses on chat list items: while an action mode is active it toggles the pressed
 * position, and otherwise, when the chat can send and is encrypted, it toggles the position in the
 * adapter's selection set and starts the fragment's action mode.
 */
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
        ChatItemsFragment fragment = owner.fragment;
        // 仅位置 1 和大于 9 的项支持长按选择
        if (position > 9 || position == 1) {
            if (fragment.actionMode != null) {
                fragment.toggleItem(position);
                return true;
            } else {
                DcChat chat = fragment.dcContext.getChat(fragment.chatId);
                // If the chat cannot send or is not encrypted, nothing is selected and no action
                // mode starts.
                boolean canModify = chat.canSend() && chat.isEncrypted();
                if (canModify) {
                    ChatItemsAdapter adapter = fragment.adapter;
                    HashSet<Integer> set = adapter.selectedPositions;
                    // remove returns false when the position is absent, so this pair acts as a
                    // toggle.
                    if (!set.remove(position)) {
                        set.add(position);
                    }
                    adapter.notifyDataSetChanged();
                    fragment.actionMode = ((androidx.appcompat.app.AppCompatActivity) fragment.requireActivity())
                            .startSupportActionMode(fragment.actionModeCallback);
                }
            }
            return true;
        }
        return true;
    }
}
