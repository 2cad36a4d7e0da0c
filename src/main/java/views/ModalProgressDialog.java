package views;

import android.app.ProgressDialog;
import android.content.Context;

/** A modal, non-cancelable spinner dialog with a message. */
public final class ModalProgressDialog extends ProgressDialog {
    public ModalProgressDialog(Context context) {
        super(context);
    }

    public static ModalProgressDialog show(Context context, CharSequence title, CharSequence message) {
        ModalProgressDialog dialog = new ModalProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // With cancel turned off, back cannot close it, so the caller must dismiss the returned
        // dialog.
        dialog.setCancelable(false);
        // The dialog is already visible when returned.
        dialog.show();
        return dialog;
    }
}
