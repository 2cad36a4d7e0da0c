/*
 * Runs one of two actions chosen by kind, either directly or as a dialog button's listener. Kind 4
 * parses the vCard text, creates a contact and a chat from its first entry and opens that
 * conversation, showing a toast on any failure. Any other kind treats target as the gallery
 * fragment and payload as the selected messages. It copies each message's file into the public
 * Downloads folder on a background executor, then posts one toast to the main thread telling
 * whether every copy succeeded.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.b44t.messenger.DcContext;
import com.b44t.messenger.DcMsg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.dispatch.ActionDispatcher;
import chat.delta.rpc.types.VcardContact;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ConversationItem;
import org.thoughtcrime.securesms.R;

/**
 * A confirmed action: kind 4 adds the contact of a vCard (payload) shown in a conversation item
 * and opens the chat with it; kind 7 saves the files of the selected messages (payload) to
 * Downloads.
 */
public final class TaggedAction implements DialogInterface.OnClickListener, Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public TaggedAction(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog and the pressed button are ignored, so any button given this listener runs
        // the action.
        run();
    }

    @Override
    public void run() {
        if (kind == 4) {
            // The target is a dispatcher, and the dispatcher's own target is the conversation item
            // that showed the vCard.
            ConversationItem item = (ConversationItem) ((ActionDispatcher) target).target;
            Context context = item.context;
            try {
                // Only the first parsed contact is used. An empty list throws and lands in the
                // catch below, as do failures to create the contact or the chat.
                VcardContact contact = (VcardContact) item.rpc.parseVcard((String) payload).get(0);
                DcContext dcContext = AccountHolder.getDcContext(context);
                int chatId = dcContext.createChatByContactId(dcContext.createContact(contact.addr, contact.displayName));
                context.startActivity(new Intent(context, ConversationActivity.class).putExtra("chat_id", chatId));
            } catch (Exception e) {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The application context is taken here so the toast posted after the background copy does
        // not depend on the fragment still being attached.
        Context context = ((GalleryFragment) target).requireContext().getApplicationContext();
        Set<DcMsg> messages = (Set<DcMsg>) payload;
        ActivityChecks.execute(() -> {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            boolean ok = true;
            for (DcMsg msg : messages) {
                File source = msg.getFileAsFile();
                // Messages without a file are skipped and do not count as failures.
                if (source == null) {
                    continue;
                }
                dir.mkdirs();
                // The copy is named after the message's file name, and an existing file with that
                // name in Downloads is overwritten.
                try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(new File(dir, msg.getFilename()))) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // One failed copy marks the whole run as failed, but the loop still tries the
                    // remaining messages.
                    ok = false;
                }
            }
            boolean saved = ok;
            ActivityChecks.runOnMain(() -> Toast.makeText(context, saved ? R.string.done : R.string.error, Toast.LENGTH_SHORT).show());
        });
    }
}
