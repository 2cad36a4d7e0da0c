// Stand-in for the native chat core's Java binding (com.b44t.messenger), which no registry serves:
// a list of chats of one account in the in-memory core.
package com.b44t.messenger;

import java.util.List;

/** The chats a DcContext.getChatlist call found, in list order, each with its newest message. */
public class DcChatlist {
    private final DcContext context;
    private final List<Item> items;

    DcChatlist(DcContext context, List<Item> items) {
        this.context = context;
        this.items = items;
    }

    public int getCnt() {
        return items.size();
    }

    public Item getItem(int index) {
        return items.get(index);
    }

    public DcChat getChat(int index) {
        return context.getChat(items.get(index).chatId);
    }

    /** One entry: the chat and its newest message (0 when it has none). */
    public static class Item {
        public final int chatId;
        public final int msgId;

        public Item(int chatId, int msgId) {
            this.chatId = chatId;
            this.msgId = msgId;
        }
    }
}
