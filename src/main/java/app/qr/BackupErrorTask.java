/*
 * Shows an RPC failure from a backup worker on the backup transfer screen. BackupTask posts it
 * through ActivityChecks.runOnMain with kind 0 when getBackupQr fails and kind 1 when
 * provideBackup fails. Either way it passes the exception message to
 * BackupTransferActivity.setTransferError, or a fixed fallback text when the message is null. The
 * fallback is the only difference between the kinds.
 */
package app.qr;

import chat.delta.rpc.RpcException;

import org.thoughtcrime.securesms.qr.BackupTransferActivity;

public final class BackupErrorTask implements Runnable
{
    public final RpcException error;
    public final int kind;
    public final BackupTransferFragment owner;

    public BackupErrorTask(final BackupTransferFragment owner, final RpcException error, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.error = error;
    }

    @Override
    public final void run() {
        // Every kind other than 0 takes the default branch, including the 1 used for provideBackup
        // failures.
        switch (this.kind) {
            default: {
                final BackupTransferActivity backupTransferActivity = (BackupTransferActivity)this.owner.getActivity();
                // The error is dropped when the fragment has no activity, the activity is
                // finishing, or the fragment's stopped flag is set by onDestroy. This keeps a late
                // failure from touching a screen that is going away.
                if (backupTransferActivity != null && !backupTransferActivity.isFinishing() && !this.owner.stopped) {
                    String message;
                    if (error.getMessage() == null) {
                        message = "Sending Error";
                    }
                    else {
                        message = error.getMessage();
                    }
                    backupTransferActivity.setTransferError(message);
                    break;
                }
                break;
            }

            case 0: {
                final BackupTransferActivity backupTransferActivity = (BackupTransferActivity)this.owner.getActivity();
                if (backupTransferActivity != null && !backupTransferActivity.isFinishing() && !this.owner.stopped) {
                    String message;
                    if (error.getMessage() == null) {
                        message = "Cannot create backup provider";
                    }
                    else {
                        message = error.getMessage();
                    }
                    backupTransferActivity.setTransferError(message);
                    break;
                }
                break;
            }
        }
    }
}
