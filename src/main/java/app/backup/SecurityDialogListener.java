/*
 * Dialog click handler whose action depends on mode, not on the button pressed: 0 opens the system
 * security settings and ignores any failure to start them, 1 sets the "stats_sending" preference
 * to "0", and any other mode opens the "#statssending" help section.
 */
package app.backup;

import accounts.AccountHolder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class SecurityDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Activity activity;

    public SecurityDialogListener(Activity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                try {
                    activity.startActivity(new Intent("android.settings.SECURITY_SETTINGS"));
                    return;
                } catch (Exception ignored) {
                    return;
                }

            case 1:
                AccountHolder.setPreference(activity, "stats_sending", "0");
                return;
            case 2:
            default:
                AccountHolder.openHelpSection(activity, "#statssending");
                return;
        }
    }
}
