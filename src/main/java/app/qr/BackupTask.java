/*
 * Worker body for the two backup threads started by BackupTransferFragment, chosen by kind. Kind 0
 * calls provideBackup over RPC for the current account. Any other kind fetches the backup QR text,
 * stores it on the fragment and renders it into a 1024 by 1024 black and white bitmap. The bitmap
 * is then handed to the main thread through DispatchTask. An RpcException on either path is posted
 * to the main thread as a BackupErrorTask, and only there is UI touched.
 */
package app.qr;

import app.backup.ActivityChecks;

import app.media.DispatchTask;

import app.ui.QrEncoder;

import com.google.zxing.EncodeHintType;

import com.google.zxing.WriterException;

import com.google.zxing.common.BitMatrix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import chat.delta.rpc.RpcException;

import java.util.EnumMap;
import java.util.Map;

public final class BackupTask implements Runnable
{
    public final int kind;
    public final BackupTransferFragment owner;

    public BackupTask(final BackupTransferFragment owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        final BackupTransferFragment owner = this.owner;
        switch (this.kind) {
            case 0: {
                try {
                    Log.i("d", "##### provideBackup()");
                    // Runs on the provide thread; onDestroy calls stopOngoingProcess and then
                    // joins this thread, so the call is expected to return once stopped.
                    owner.rpc.provideBackup(owner.dcContext.getAccountId());
                    Log.i("d", "##### provideBackup() returned");
                }
                catch (RpcException ex) {
                    Log.e("d", "provideBackup() failed", ex);
                    // Kind 1 selects the BackupErrorTask default branch and its "Sending Error"
                    // fallback text.
                    ActivityChecks.runOnMain(new BackupErrorTask(owner, ex, 1));
                }
                return;
            }

            default: {
                try {
                    Log.i("d", "##### getBackupQr()");
                    // The text is stored on the fragment before rendering, so the copy menu action
                    // can use it even if bitmap creation fails.
                    final String backupQr = owner.backupQr = owner.rpc.getBackupQr(owner.dcContext.getAccountId());
                    Bitmap bitmap;
                    try {
                        final Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
                        // A margin of 1 keeps the quiet zone around the code small within the
                        // fixed bitmap size.
                        hints.put(EncodeHintType.MARGIN, 1);
                        final BitMatrix encode = QrEncoder.encode(backupQr, hints);
                        // Every pixel is set from the matrix at the same coordinates, so the
                        // matrix from QrEncoder.encode is read over the full 1024 by 1024 range.
                        bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
                        for (int i = 0; i < 1024; ++i) {
                            for (int j = 0; j < 1024; ++j) {
                                bitmap.setPixel(i, j, encode.get(i, j) ? Color.BLACK : Color.WHITE);
                            }
                        }
                    }
                    catch (WriterException | IllegalArgumentException ex) {
                        Log.e("d", "Failed to create backup QR bitmap", ex);
                        bitmap = null;
                    }
                    // The bitmap goes to the main thread here and may be null after a rendering
                    // failure.
                    ActivityChecks.runOnMain(new DispatchTask(28, owner, bitmap));
                }
                catch (RpcException ex) {
                    Log.e("d", "getBackupQr() failed", ex);
                    ActivityChecks.runOnMain(new BackupErrorTask(owner, ex, 0));
                }
                return;
            }
        }
    }
}
