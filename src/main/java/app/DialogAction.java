package app;

import android.content.DialogInterface;

/** Dialog button that only closes its dialog; kind 1: "send" on the stats question keeps sending on. */
public final class DialogAction implements DialogInterface.OnClickListener {
    public final int kind;

    public DialogAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
