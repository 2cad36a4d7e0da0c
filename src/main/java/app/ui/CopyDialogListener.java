package app.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import app.backup.ActivityChecks;
import app.backup.MailUtils;

import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.R;

/**
 * Dialog button handler for the settings screen. Kind 0 opens text as a URL, and other kinds copy
 * it and show a toast.
 */
public final class CopyDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ApplicationPreferencesActivity owner;
    public final String text;

    public CopyDialogListener(ApplicationPreferencesActivity owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                MailUtils.openUrl(owner, text);
                break;
            }
            default: {
                ActivityChecks.copyToClipboard(owner, text);
                // The toast follows the copy, so it appears only after copyToClipboard returned
                // without throwing.
                Toast.makeText(owner, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
