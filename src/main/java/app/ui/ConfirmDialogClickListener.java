package app.ui;

import android.content.DialogInterface;

import org.thoughtcrime.securesms.AAMailIosSwitch;

/** Dialog button for a switch, by kind: 1 (cancel) turns the switch back off. */
public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final AAMailIosSwitch toggle;
    public final int kind;

    public ConfirmDialogClickListener(AAMailIosSwitch toggle, int kind) {
        this.toggle = toggle;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 1) toggle.setChecked(false);
    }
}
