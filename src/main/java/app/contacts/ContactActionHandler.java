package app.contacts;

/** Gets the chat a contact was resolved to, on the main thread. */
public interface ContactActionHandler {
    void onContactResolved(int contactId, int chatId);
}
