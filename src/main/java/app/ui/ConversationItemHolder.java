/*
 * Adapts a ConversationItem to the ItemCallback interface by holding it in a final field.
 */
package app.ui;

import app.conversation.ItemCallback;

import org.thoughtcrime.securesms.ConversationItem;

public final class ConversationItemHolder implements ItemCallback {
    public final ConversationItem item;

    public ConversationItemHolder(ConversationItem conversationItem) {
        this.item = conversationItem;
    }
}
