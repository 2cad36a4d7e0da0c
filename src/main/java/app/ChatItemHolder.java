package app;

/** Holds the chat a row or header stands for. */
public class ChatItemHolder {
    public final int chatId;

    public ChatItemHolder(int chatId) {
        this.chatId = chatId;
    }
}
