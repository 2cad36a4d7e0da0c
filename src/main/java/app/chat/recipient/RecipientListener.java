package app.chat.recipient;

/** Told when a recipient's data, such as its system-contact photo, changed. */
public interface RecipientListener {
    void onModified(Recipient recipient);
}
