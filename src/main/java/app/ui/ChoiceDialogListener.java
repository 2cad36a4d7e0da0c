package app.ui;

import android.content.DialogInterface;

/** Single-choice list listener: keeps the checked row in selection[0] (kind 7: vibrate options). */
public final class ChoiceDialogListener implements DialogInterface.OnClickListener {
    public final int[] selection;
    public final int kind;

    public ChoiceDialogListener(int[] selection, int kind) {
        this.selection = selection;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        selection[0] = which;
    }
}
