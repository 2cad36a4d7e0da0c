/*
 * Dialog click listener that starts a one-to-one chat with the given contact and hands its id to
 * the conversation list to open.
 */
package ui.click;

import android.content.DialogInterface;

import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ConversationListActivity;

/** OK on "start a chat with …": creates the chat with the contact and opens it. */
public final class ContactDialogAction implements DialogInterface.OnClickListener {
    public final DcContext dcContext;
    public final DcContact contact;
    public final ConversationListActivity activity;
    public final int kind;

    public ContactDialogAction(DcContext dcContext, DcContact contact, ConversationListActivity activity, int kind) {
        this.dcContext = dcContext;
        this.contact = contact;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button press reaches here, since which is not read. A returned id of 0 means no chat
        // was made, so nothing is opened and no error is shown.
        int chatId = dcContext.createChatByContactId(contact.getId());
        if (chatId != 0) activity.openConversation(chatId, -1);
    }
}
