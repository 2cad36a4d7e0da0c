/*
 * Runs one of several actions on a ConversationListActivity, picked by kind: relaunch the app,
 * refresh, clear the inProgress flag, or finish start-up.
 */
package app.ui;

import android.content.Intent;

import org.thoughtcrime.securesms.ConversationListActivity;

public final class ConversationListRunnable implements Runnable {
    public final int kind;
    public final ConversationListActivity activity;

    public ConversationListRunnable(ConversationListActivity conversationListActivity, int kind) {
        this.kind = kind;
        this.activity = conversationListActivity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // 重新启动应用
                Intent launchIntentForPackage = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(launchIntentForPackage);
                    activity.finishAffinity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            case 1:
                activity.refresh();
                return;
            case 2:
                activity.inProgress = false;
                return;
            case 3:
                activity.inProgress = false;
                return;
            default:
                // Start-up is skipped if the activity is already finishing or destroyed; otherwise
                // views are initialised before handleStartup reads the "from_welcome" extra, which
                // defaults to false.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                activity.initializeViews();
                activity.handleStartup(activity.getIntent().getBooleanExtra("from_welcome", false));
                return;
        }
    }
}
