package app.ui;

import android.content.DialogInterface;

import org.thoughtcrime.securesms.WelcomeActivity;

import app.backup.ActivityChecks;

/** Confirms a restore: runs the core's import (imex what, e.g. 12 = backup) on the file, then continues or shows the error. */
public final class BackupRestoreListener implements DialogInterface.OnClickListener {
    public final int what;
    public final WelcomeActivity activity;
    public final String path;

    public BackupRestoreListener(int what, WelcomeActivity activity, String path) {
        this.what = what;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showProgress();
        ActivityChecks.execute(() -> {
            activity.dcContext.imex(what, path);
            boolean configured = activity.dcContext.isConfigured() == 1;
            ActivityChecks.runOnMain(() -> activity.onSetupDone(configured));
        });
    }
}
