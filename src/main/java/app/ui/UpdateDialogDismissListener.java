/*
 * Resets the shared UpdateChecker.updateDialogShown flag to false whenever its dialog is
 * dismissed, however that happens.
 */
package app.ui;

import android.content.DialogInterface;

public final class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        UpdateChecker.updateDialogShown = false;
    }
}
