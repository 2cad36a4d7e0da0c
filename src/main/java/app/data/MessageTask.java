package app.data;

import org.thoughtcrime.securesms.AAMailDeleteAccountActivity;

/** Main-thread report of a server request, by kind: 7 hands the deletion-code result (error or id) to the delete screen. */
public final class MessageTask implements Runnable {
    public final Object target;
    public final String message;
    public final String data;
    public final int kind;

    public MessageTask(Object target, String message, String data, int kind) {
        this.target = target;
        this.message = message;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 7) {
            AAMailDeleteAccountActivity activity = (AAMailDeleteAccountActivity) target;
            if (!activity.isFinishing()) activity.onCodeRequested(message, data);
        }
    }
}
