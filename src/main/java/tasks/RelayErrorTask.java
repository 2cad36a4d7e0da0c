/*
 * Shows the outcome of a relay edit on the main thread. It first closes the activity's progress
 * dialog, then stops if the activity is finishing. Otherwise it shows an OK-only alert built from
 * the payload.
 */
package tasks;

import androidx.appcompat.app.AlertDialog;

import org.thoughtcrime.securesms.relay.EditRelayActivity;

/** Main-thread step of the relay editor, by kind: 14 shows a validation error, 15 a failed save. */
public final class RelayErrorTask implements Runnable {
    /**
     * 14 means payload is the message text; any other value means payload is an Exception.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public RelayErrorTask(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run() {
        EditRelayActivity activity = (EditRelayActivity) target;
        if (activity.progressDialog != null) activity.progressDialog.dismiss();
        // The spinner is dismissed before this check, so it closes even when no alert follows.
        if (activity.isFinishing()) return;
        // For non-14 kinds the exception's own message is used and may be null.
        String message = kind == 14 ? (String) payload : ((Exception) payload).getMessage();
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
