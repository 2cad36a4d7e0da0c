package app.ui;

import android.content.DialogInterface;

import org.thoughtcrime.securesms.AAMailEmailManageBindActivity;

/** Confirmed skip of the recovery e-mail, by kind: 0 goes on without binding one. */
public final class SkipDialogListener implements DialogInterface.OnClickListener {
    public final AAMailEmailManageBindActivity activity;
    public final int kind;

    public SkipDialogListener(AAMailEmailManageBindActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) activity.onEmptyEmail();
    }
}
