/*
 * Applies a picked mute duration to the open conversation's chat, then redraws that conversation's
 * title view.
 */
package app.ui;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ConversationActivity;

public final class ChatMuteListener implements TickListener {
    public final ConversationActivity conversation;
    public final DcContext dcContext;

    public ChatMuteListener(ConversationActivity conversationActivity, DcContext dcContext) {
        this.conversation = conversationActivity;
        this.dcContext = dcContext;
    }

    @Override
    public void onTick(long muteDuration) {
        this.dcContext.setChatMuteDuration(this.conversation.chatId, muteDuration);
        // Rebinding after the setter lets the title show the mute state just written.
        this.conversation.titleView.bind(this.conversation.requestManager, this.conversation.chat);
    }
}
