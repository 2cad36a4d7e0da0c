/*
 * Holds one deferred step and runs it when posted; kind decides how target, first and second are
 * cast and used. The media-event kinds (1, 2, 23 and default) unpack a Pair of index and id from
 * first and pass it, with second, to a listener reached through target. The other kinds check a
 * pasted key, report a recovery result, handle a failed update download, pin a shortcut or delete
 * messages. Background kinds hand their outcome to the main thread through
 * ActivityChecks.runOnMain.
 */
package app.data;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;

import com.b44t.messenger.DcContext;

import accounts.AccountHolder;
import app.backup.ActivityChecks;
import app.backup.DeferredTask;
import app.backup.MailUtils;
import app.drm.DrmEventListener;
import app.loading.SampleQueue;
import app.loading.TrackInfo;
import app.processing.WorkerHolder;
import app.results.RecoveryResult;
import app.source.MediaLoadData;
import app.source.MediaPeriodId;
import app.source.MediaSourceEventListener;
import app.ui.ConversationSelectionBase;
import app.ui.FutureUtils;

import org.thoughtcrime.securesms.AAMailAppLockActivity;
import org.thoughtcrime.securesms.AAMailEmailManageBindActivity;

/** Runs one of several deferred steps, selected by {@code kind}, on its target and two values. */
public final class DispatchRunnable implements Runnable {
    /**
     * The types of target, first and second depend on kind, so a caller must pass the objects that
     * kind expects or run throws a ClassCastException.
     */
    public final Object target;
    public final Object first;
    public final Object second;
    public final int kind;

    public DispatchRunnable(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: {
                // A forwarded upstream discard: first is the (window index, period id) pair.
                Pair<?, ?> pair = (Pair<?, ?>) first;
                ((MediaSourceEventListener) ((MediaEventForwarder) target).host.eventListener).onUpstreamDiscarded((Integer) pair.first, (MediaPeriodId) pair.second, (MediaLoadData) second);
                break;
            }
            // Same Pair shape as kind 1, but second is the error passed to the DRM listener.
            case 2: {
                Pair<?, ?> pair = (Pair<?, ?>) first;
                ((DrmEventListener) ((MediaEventForwarder) target).host.eventListener).onDrmSessionManagerError((Integer) pair.first, (MediaPeriodId) pair.second, (Exception) second);
                break;
            }
            case 6: {
                // Background: does the pasted private key belong to the locked account? The
                // result goes to the lock screen on the main thread.
                AAMailAppLockActivity activity = (AAMailAppLockActivity) target;
                String addr = AccountHolder.getAccounts(activity).getAccount(activity.lockId).getConfig("configured_addr");
                // The key counts as valid only when evaluateKeyMatch returns 1; any other result
                // is treated as a mismatch.
                boolean valid = MailUtils.evaluateKeyMatch(addr, FutureUtils.findPrivateKey((String) first)) == 1;
                ActivityChecks.runOnMain(new DeferredTask(activity, (Button) second, valid));
                break;
            }
            case 9:
                ((AAMailEmailManageBindActivity) target).onRecoveryVerified((RecoveryResult) first, (String) second);
                break;
            case 10: {
                // The update download failed: close the progress and open the download address.
                Activity activity = (Activity) first;
                // Any exception from dismissing is swallowed, so the toast and the browser step
                // still run.
                try {
                    ((Dialog) target).dismiss();
                } catch (Exception ignored) {
                }
                Toast.makeText(activity, "\u4e0b\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
                try {
                    // NEW_TASK lets this start from the given activity in any task; if nothing can
                    // be started, the exception is ignored.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) second)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception ignored) {
                }
                break;
            }
            case 14:
                // Main thread: asks the launcher to pin the chat shortcut, then leaves selection.
                ShortcutManagerCompat.requestPinShortcut((Context) first, (ShortcutInfoCompat) second, null);
                ((ConversationSelectionBase) target).exitSelectionMode();
                break;
            case 15: {
                // Background: deletes the messages here; the outcome is shown on the main thread.
                DcContext dcContext = (DcContext) first;
                int[] ids = (int[]) second;
                // Deletion is checked afterwards: a message counts as gone when getMsg returns id
                // 0. ok is an AND over every id, so one survivor makes it false, and an empty
                // array gives true.
                dcContext.deleteMsgs(ids);
                boolean ok = true;
                for (int id : ids) {
                    ok &= dcContext.getMsg(id).getId() == 0;
                }
                // DeferredTask kind 3 carries target, the context and the outcome to the main
                // thread.
                ActivityChecks.runOnMain(new DeferredTask(3, target, dcContext, ok));
                break;
            }
            // Here the listener is reached through the WorkerHolder's second field, which is cast
            // to MediaSourceHolder, rather than through a MediaEventForwarder.
            case 23: {
                Pair<?, ?> pair = (Pair<?, ?>) first;
                ((SampleQueue) ((MediaSourceHolder) ((WorkerHolder) target).second).eventListener).onDownstreamFormatChanged((Integer) pair.first, (TrackInfo) pair.second, (MediaLoadData) second);
                break;
            }
            // Every kind not listed above lands here, so such a kind must carry this DRM-error
            // shape: a Pair of index and track in first and the error in second.
            default: {
                Pair<?, ?> pair = (Pair<?, ?>) first;
                ((SampleQueue) ((MediaSourceHolder) ((WorkerHolder) target).second).eventListener).onDrmSessionManagerError((Integer) pair.first, (TrackInfo) pair.second, (Exception) second);
                break;
            }
        }
    }
}
