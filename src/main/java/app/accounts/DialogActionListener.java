package app.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import org.thoughtcrime.securesms.LocalHelpActivity;

/**
 * Buttons of the encryption notices: kind 0 explains unencrypted chats and 1 a changed encryption
 * (the help at its section); 2 ignores the notice.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int kind;

    public DialogActionListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 2) {
            dialog.dismiss();
            return;
        }
        Intent intent = new Intent(context, LocalHelpActivity.class).putExtra("section", kind == 0 ? "#e2ee" : "#encryptionchanged");
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
