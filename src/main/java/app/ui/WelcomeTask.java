/*
 * Runs one welcome-screen step on WelcomeActivity, chosen by action: refreshing the UI (0 and 4),
 * offering a backup restore (1), hiding progress and opening account creation (2), continuing
 * setup (3), or by default raising the header below the status bar. WelcomeClickListener schedules
 * step 2 after confirmation.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;

import app.backup.MailUtils;
import accounts.AccountHolder;
import androidx.appcompat.app.AlertDialog;
import app.media.Navigator;
import org.thoughtcrime.securesms.AccountCreationEntryActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.WelcomeActivity;

public final class WelcomeTask implements Runnable {
    public final int action;
    public final WelcomeActivity activity;

    public WelcomeTask(WelcomeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                activity.refreshUi();
                return;
            case 1:
                HashMap accounts = AccountHolder.accounts;
                // Holds the public Downloads directory, the place searched for a backup below and
                // named to the user when none is found.
                File bundledBackupFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                int sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= Build.VERSION_CODES.R) {
                    // On Android 11+ the user picks the backup file
                    Navigator.selectFile(activity, "application/x-tar", null, 20574,
                            sdkInt >= Build.VERSION_CODES.Q
                                    ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
                                    : Uri.fromFile(
                                    Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DOWNLOADS)),
                            false);
                } else {
                    // Below Android 11 the app searches Downloads itself; imexHasBackup returns a
                    // file path or null.
                    String backupFile = activity.dcContext.imexHasBackup(bundledBackupFile.getAbsolutePath());
                    if (backupFile != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.restore_backup_title);
                        String message = String.format(activity.getResources().getString(R.string.no_legacy_restore_backup__from_device_explain__confirm_like_1st), backupFile);
                        builder.setMessage(message);
                        // Confirming passes the found path to BackupRestoreListener; cancel only
                        // closes the dialog.
                        builder.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new BackupRestoreListener(12, activity, backupFile)).show();
                    } else {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                        builder2.setTitle(R.string.restore_backup_title);
                        String message2 = String.format(activity.getResources().getString(R.string.restore_backup__no_backup_explain__inst_add_like_1st), bundledBackupFile.getAbsolutePath());
                        builder2.setMessage(message2);
                        // With no backup the dialog only explains where one is expected and offers
                        // OK.
                        builder2.setPositiveButton(android.R.string.ok, null).show();
                    }
                }
                return;
            case 2:
                activity.hideProgress();
                activity.startActivity(new Intent(activity, AccountCreationEntryActivity.class));
                return;
            case 3:
                activity.continueSetup();
                return;
            case 4:
                activity.refreshUi();
                return;
            default:
                // Raised above its siblings, then given a top margin of the status bar height plus
                // 6 dp so it sits clear of the bar.
                activity.headerView.bringToFront();
                int currentInset = MailUtils.getStatusBarHeight(activity.headerView);
                MailUtils.setTopMargin(activity.headerView, MailUtils.dpToPx(6) + currentInset);
                activity.hideProgress();
                return;
        }
    }
}
