package app.ui;

import android.content.DialogInterface;

/** Forwards a dialog item click to the wrapped listener. */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final DialogInterface.OnClickListener listener;
    public final int kind;

    public DialogClickListener(DialogInterface.OnClickListener listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onClick(dialog, which);
    }
}
