/*
 * Handles the secret-key dialog's buttons, acting on the owning fragment's keyText.
 */
package app.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.backup.ActivityChecks;

import org.thoughtcrime.securesms.R;

/**
 * Action 0 closes the dialog; any other value copies the key text.
 */
public final class OwnerClickListener implements View.OnClickListener {
    public final int action;
    public final SecretKeyDialogFragment owner;

    public OwnerClickListener(SecretKeyDialogFragment secretKeyDialogFragment, int i) {
        this.action = i;
        this.owner = secretKeyDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                // The state-loss variant dismisses even after the fragment's state was saved,
                // where a plain dismiss would throw.
                this.owner.dismissAllowingStateLoss();
                return;
            }
            default: {
                // Blank key text and the localized "unavailable" placeholder are not copied, so
                // the placeholder never reaches the clipboard.
                if (TextUtils.isEmpty(owner.keyText) || owner.getString(R.string.secret_key_unavailable).equals(owner.keyText)) {
                    return;
                }
                ActivityChecks.copyToClipboard(owner.requireContext(), owner.keyText);
                Toast.makeText(owner.requireContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
