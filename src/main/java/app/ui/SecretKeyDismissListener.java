/*
 * Finishes the secret-key login activity whenever the dialog carrying this listener is dismissed,
 * so closing that dialog also leaves the screen.
 */
package app.ui;

import android.content.DialogInterface;

import org.thoughtcrime.securesms.SecretKeyLoginActivity;

public final class SecretKeyDismissListener implements DialogInterface.OnDismissListener {
    public final SecretKeyLoginActivity activity;

    public SecretKeyDismissListener(SecretKeyLoginActivity secretKeyLoginActivity) {
        this.activity = secretKeyLoginActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
