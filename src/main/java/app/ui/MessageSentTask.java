/*
 * Runs on the main thread after a file send. A message id of 0 means the send failed, and the
 * core's last error is then shown; any other id reloads the conversation.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.b44t.messenger.DcContext;

import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.R;

/** Main-thread step after a file was sent: message id 0 shows the core's error, else the chat reloads. */
public final class MessageSentTask implements Runnable {
    public final ConversationActivity activity;
    public final int msgId;
    public final DcContext dcContext;

    public MessageSentTask(ConversationActivity activity, int msgId, DcContext dcContext) {
        this.activity = activity;
        this.msgId = msgId;
        this.dcContext = dcContext;
    }

    @Override
    public void run() {
        // A screen that is already closing neither shows a toast nor reloads.
        if (activity.isFinishing()) return;
        if (msgId == 0) {
            String error = dcContext.getLastError();
            // When the core gives a null or empty error, the generic error string is shown
            // instead.
            Toast.makeText(activity, TextUtils.isEmpty(error) ? activity.getString(R.string.error) : error, Toast.LENGTH_LONG).show();
        } else {
            activity.loadStateAsync();
        }
    }
}
