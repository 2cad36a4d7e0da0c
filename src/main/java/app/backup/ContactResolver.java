package app.backup;

import com.b44t.messenger.DcContext;

/** Resolves a contact to its one-to-one chat, creating the chat when there is none. */
public final class ContactResolver {
    private ContactResolver() {
    }

    public static int resolve(DcContext dcContext, int contactId) {
        return dcContext.createChatByContactId(contactId);
    }
}
