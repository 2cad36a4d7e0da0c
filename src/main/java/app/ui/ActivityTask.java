package app.ui;

import android.widget.Toast;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.R;

/** Main-thread step for a chat screen; kind 11 reports a file that could not be attached. */
public final class ActivityTask implements Runnable {
    public final ConversationActivity activity;
    public final int kind;

    public ActivityTask(ConversationActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            Toast.makeText(activity, R.string.error, Toast.LENGTH_LONG).show();
        }
    }
}
