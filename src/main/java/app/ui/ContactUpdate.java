package app.ui;

import app.contacts.ContactActionHandler;

/** Main-thread step: hands a resolved contact's chat id to its handler. */
public final class ContactUpdate implements Runnable {
    public final ContactActionHandler handler;
    public final int contactId;
    public final int chatId;
    public final int kind;

    public ContactUpdate(ContactActionHandler handler, int contactId, int chatId, int kind) {
        this.handler = handler;
        this.contactId = contactId;
        this.chatId = chatId;
        this.kind = kind;
    }

    @Override
    public void run() {
        handler.onContactResolved(contactId, chatId);
    }
}
