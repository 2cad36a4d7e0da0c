/*
 * Click listener for a chat entry whose action chooses the outcome. Action 1 asks the host to show
 * actions for the chat. Any other value opens ConversationActivity for chatId and finishes the
 * current activity.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import ui.ActivityHost;
import org.thoughtcrime.securesms.ConversationActivity;

public final class OpenChatClickListener implements View.OnClickListener {
    public final int chatId;
    public final ChatItemsAdapter holder;
    public final int action;

    public OpenChatClickListener(ChatItemsAdapter holder, int chatId, int action) {
        this.action = action;
        this.holder = holder;
        this.chatId = chatId;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0: {
                ActivityHost act = holder.host;
                Intent intent = new Intent(act.getContext(), ConversationActivity.class);
                intent.putExtra("chat_id", chatId);
                // The conversation starts before the host activity finishes, so it takes the place
                // of the current screen.
                act.requireContext().startActivity(intent);
                act.requireActivity().finish();
                break;
            }
            case 1:
                holder.host.showChatActions(chatId);
                break;
            default: {
                ActivityHost act = holder.host;
                Intent intent = new Intent(act.getContext(), ConversationActivity.class);
                intent.putExtra("chat_id", chatId);
                act.requireContext().startActivity(intent);
                act.requireActivity().finish();
                break;
            }
        }
    }
}
