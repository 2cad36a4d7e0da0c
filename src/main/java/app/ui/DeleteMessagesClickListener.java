package app.ui;

import android.content.DialogInterface;

import com.b44t.messenger.DcContext;

import app.backup.ActivityChecks;

/**
 * A button of the delete-messages dialog: mode 0 deletes for everyone, 1 only here. The deletion
 * runs off the main thread, then the listener (if any) runs on the main thread.
 */
public final class DeleteMessagesClickListener implements DialogInterface.OnClickListener {
    public final MessageActionsFragment fragment;
    public final DcContext dcContext;
    public final int[] msgIds;
    public final Runnable listener;
    public final int mode;

    public DeleteMessagesClickListener(MessageActionsFragment fragment, DcContext dcContext, int[] msgIds, Runnable listener, int mode) {
        this.fragment = fragment;
        this.dcContext = dcContext;
        this.msgIds = msgIds;
        this.listener = listener;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeleteMessagesTask task = new DeleteMessagesTask(dcContext, msgIds, mode);
        ActivityChecks.execute(() -> {
            task.run();
            if (listener != null) {
                ActivityChecks.runOnMain(listener);
            }
        });
    }
}
