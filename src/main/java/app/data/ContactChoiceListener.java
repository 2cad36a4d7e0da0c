/*
 * Handles a tap on the contact-action dialog: the tapped index decides whether the contact's chat
 * opens, its profile opens, or its address is copied. The account context is fetched again on each
 * tap, and any other index does nothing.
 */
package app.data;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ProfileActivity;

/** The contact-action dialog's items (contact_action_items): 0 open chat, 1 view profile, 2 copy address. */
public final class ContactChoiceListener implements DialogInterface.OnClickListener {
    public final int contactId;
    public final int kind;
    public final Context context;

    public ContactChoiceListener(int contactId, int kind, Context context) {
        this.contactId = contactId;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DcContext dcContext = AccountHolder.getContext(context);
        switch (which) {
            case 0:
                // The chat with this contact is created, or found, first, so that the conversation
                // screen gets a real chat id as its "chat_id" extra.
                int chatId = dcContext.createChatByContactId(contactId);
                context.startActivity(new Intent(context, ConversationActivity.class).putExtra("chat_id", chatId));
                break;
            case 1:
                context.startActivity(new Intent(context, ProfileActivity.class).putExtra("contact_id", contactId));
                break;
            case 2:
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The address is read before the clipboard check, but it is copied and shown in
                // the toast only when the clipboard service exists; otherwise the tap does nothing
                // visible.
                String addr = dcContext.getContact(contactId).getAddr();
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("address", addr));
                    Toast.makeText(context, addr, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
