/*
 * Starts a foreground task notification in onCreate and closes it in onDestroy, so the
 * notification lasts as long as the activity. transferState decides how back presses and errors
 * behave. While the transfer is running, back asks before leaving; after an error, back simply
 * finishes.
 */
package org.thoughtcrime.securesms.qr;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.service.GenericForegroundService;

import app.backup.ActivityChecks;
import app.qr.BackupTransferFragment;
import app.ui.BaseActivity;

/** Sends this device's backup to a new device: hosts the transfer fragment and keeps the process in the foreground meanwhile. */
public class BackupTransferActivity extends BaseActivity {
    /**
     * These are the phases held in transferState, which starts as STATE_RUNNING.
     */
    public static final int STATE_RUNNING = 1;
    public static final int STATE_ERROR = 2;
    public static final int STATE_DONE = 3;
    public int transferState = STATE_RUNNING;
    public boolean codeCopied;
    public GenericForegroundService.NotificationController notificationController;

    /** Explains how the other device receives the backup. */
    public static void bindInfoText(Activity activity, TextView view) {
        view.setText(activity.getString(R.string.backup_transfer_info, activity.getString(R.string.app_name)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_transfer_activity);
        setTitle(R.string.backup_transfer_title);
        notificationController = GenericForegroundService.startForegroundTask(this, getString(R.string.backup_transfer_title));
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a second transfer fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.backup_transfer_container, new BackupTransferFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.copy_backup_code, Menu.NONE, R.string.backup_transfer_copy_code);
        return super.onCreateOptionsMenu(menu);
    }

    /** The transfer failed: tell the user, then leave. */
    public void setTransferError(String message) {
        // Only the first reported failure gets a dialog; later ones return here. The dialog is not
        // cancelable, so its OK button, which closes the screen, is the only way out.
        if (transferState == STATE_ERROR) return;
        transferState = STATE_ERROR;
        new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.ok, (d, w) -> finish()).show();
    }

    /**
     * Unlike setTransferError, this leaves both the state and the screen as they are.
     */
    public void showErrorMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.ok, null).show();
    }

    @Override
    public void onBackPressed() {
        // Error and done both leave without asking; only a running transfer needs confirmation.
        if (transferState != STATE_RUNNING) {
            finish();
            return;
        }
        ActivityChecks.styleButton(new AlertDialog.Builder(this).setMessage(R.string.backup_transfer_abort)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, (d, w) -> finish()).show(), AlertDialog.BUTTON_POSITIVE);
    }

    @Override
    public void onDestroy() {
        if (notificationController != null) notificationController.close();
        super.onDestroy();
    }
}
