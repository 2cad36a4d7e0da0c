package app.ui;

import android.content.Intent;

import org.thoughtcrime.securesms.ConversationListActivity;

/**
 * kind picks one of several actions on the same activity. Kinds 2 and 3 do the same thing.
 */
public final class ConversationListRunnable implements Runnable {
    public final int kind;
    public final ConversationListActivity activity;

    public ConversationListRunnable(ConversationListActivity conversationListActivity, int kind) {
        this.kind = kind;
        this.activity = conversationListActivity;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ConversationListActivity conversationListActivity = this.activity;
        switch (kind) {
            case 0:
                // 重新启动应用
                Intent launchIntentForPackage = conversationListActivity.getPackageManager().getLaunchIntentForPackage(conversationListActivity.getPackageName());
                // Without a launch intent nothing happens and the process keeps running.
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The launch is requested before the activity stack is finished and the
                    // process is killed.
                    conversationListActivity.startActivity(launchIntentForPackage);
                    conversationListActivity.finishAffinity();
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            case 1:
                conversationListActivity.refresh();
                return;
            case 2:
                conversationListActivity.inProgress = false;
                return;
            case 3:
                conversationListActivity.inProgress = false;
                return;
            default:
                // A finishing or destroyed activity is not set up again.
                if (conversationListActivity.isFinishing() || conversationListActivity.isDestroyed()) {
                    return;
                }
                conversationListActivity.initializeViews();
                // A missing "from_welcome" extra counts as false.
                conversationListActivity.handleStartup(conversationListActivity.getIntent().getBooleanExtra("from_welcome", false));
                return;
        }
    }
}
