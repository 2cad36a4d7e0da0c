/*
 * Carries out one of four follow-up jobs selected by kind, reading target, payload and flag
 * differently for each kind. Kind 0 runs a per-account history scan and stores a
 * chat-to-message-count snapshot in HistoryRestore's shared maps. That scan is limited by a
 * 24-hour throttle, a 20-second debounce for forced runs and a set of running account ids. Kind 1
 * sets or clears Google Play services as notification delegate and completes a
 * TaskCompletionSource. Kind 2 finishes removing the app lock, and other kinds report a message
 * action's outcome in a fragment.
 */
package app.backup;

import accounts.AccountHolder;
import app.ui.AppLockStore;
import app.ui.MessageActionsFragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import com.b44t.messenger.DcContext;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.thoughtcrime.securesms.AAMailAppLockActivity;
import org.thoughtcrime.securesms.R;

/** Generic dispatcher backing several anonymous Runnable instances. */
public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;
    public final boolean flag;
    public final Object payload;

    /**
     * Kind 0: Context, reason String, force flag. Kind 1: Context, TaskCompletionSource, flag. Kind 2: lock
     * activity, Button, valid flag. Others: MessageActionsFragment, DcContext, ok flag. The casts
     * in run fail if the types do not match kind.
     */
    public DeferredTask(int kind, Object target, Object payload, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.payload = payload;
    }

    /**
     * Shortcut for kind 2, where flag tells whether the key matched the account.
     */
    public DeferredTask(AAMailAppLockActivity target, Button payload, boolean flag) {
        this.kind = 2;
        this.target = target;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Context context = (Context) target;
                String reason = (String) payload;
                DcContext dcContext = AccountHolder.getDcContext(context);
                // Accounts that are missing or not configured are skipped without any log line.
                if (dcContext != null && dcContext.isConfigured() == 1) {
                    Set running = HistoryRestore.runningScans;
                    int accountId = dcContext.getAccountId();
                    // The wall-clock time of the last successful scan is kept per account under
                    // "last_scan_wall_ms_<id>", so the 24-hour throttle survives restarts; the
                    // forced debounce uses the in-memory lastForcedScanAt with elapsedRealtime
                    // instead.
                    SharedPreferences throttlePref = context.getSharedPreferences("aa_history_restore", Context.MODE_PRIVATE);
                    long now = System.currentTimeMillis();
                    long lastScan = throttlePref.getLong("last_scan_wall_ms_" + accountId, 0L);
                    long nowElapsed = SystemClock.elapsedRealtime();
                    Long lastForced = (Long) HistoryRestore.lastForcedScanAt.get(accountId);
                    if (flag) {
                        // Forced scans are only debounced (20s).
                        if (lastForced != null && nowElapsed - lastForced < 20000L) {
                            Log.i("B", "history scan skipped (forced debounce), acc=" + accountId + ", reason=" + reason);
                            break;
                        }
                    } else if (lastScan > 0L) {
                        long delta = now - lastScan;
                        // 86400000 ms is 24 hours. A negative delta means the clock went back past
                        // the stored time, so the throttle is ignored: lastScan 5000 and now 3000
                        // give -2000 and the scan runs.
                        if (delta >= 0L && delta < 86400000L) {
                            Log.i("B", "history scan skipped (throttled), acc=" + accountId + ", reason=" + reason);
                            break;
                        }
                    }
                    // Prevent multiple concurrent scans for the same account.
                    if (!running.add(accountId)) {
                        Log.i("B", "history scan already running, acc=" + accountId);
                        break;
                    } else {
                        // Recorded for every started scan, forced or not, so a forced request
                        // within 20 seconds of any start is debounced.
                        HistoryRestore.lastForcedScanAt.put(accountId, nowElapsed);
                        HistoryRestore.notifyScanStateChanged(accountId);
                        // startedAt is used only for the "took" value in the log.
                        long startedAt = SystemClock.elapsedRealtime();
                        try {
                            Log.i("B", "history scan start, acc=" + accountId + ", reason=" + reason);
                            // A null summary counts as failure: no timestamp is stored, so the
                            // next unforced request is not throttled.
                            String historySummaryStr = dcContext.getHistorySummary();
                            if (historySummaryStr == null) {
                                Log.w("B", "history scan failed, acc=" + accountId + ": " + dcContext.getLastError());
                            } else {
                                // Store a timestamp of the last successful scan.
                                throttlePref.edit().putLong("last_scan_wall_ms_" + accountId, System.currentTimeMillis()).apply();

                                // Build the per-chat message-count snapshot.
                                ConcurrentHashMap<Integer, Integer> chatToCount = new ConcurrentHashMap<>();
                                // The timestamp is already written, so a malformed summary that
                                // throws here still counts for the throttle, while no snapshot is
                                // published.
                                JSONArray arr = new JSONArray(historySummaryStr);

                                int entries = 0;
                                int approxTotal = 0;
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    entries++;
                                    // Fields are read with opt getters, so a missing count or
                                    // chat_id becomes 0 and a missing key becomes an empty string,
                                    // which is logged as dm.
                                    int cnt = obj.optInt("count", 0);
                                    approxTotal += cnt;
                                    int chatId = obj.optInt("chat_id", 0);

                                    String key = obj.optString("key");
                                    String keyKind = key.equals("dm:?") ? "dm:?"
                                            : (key.startsWith("grp:") ? "grp" : "dm");
                                    Log.i("B", "history entry kind=" + keyKind
                                            + ", count=" + cnt
                                            + ", chat_id=" + chatId
                                            + ", chat=" + obj.optBoolean("chat")
                                            + ", approximate=" + obj.optBoolean("approximate"));

                                    // Chat ids 0 through 9, including a missing chat_id, are
                                    // logged but get no count.
                                    if (chatId <= 9) {
                                        continue;
                                    }

                                    // A repeated chat id is queried once if its count was stored;
                                    // a zero result is not stored, so that id is queried again.
                                    if (!chatToCount.containsKey(chatId)) {
                                        int loopCount = dcContext.getHistoryCount(chatId);
                                        // Negative counts clamp to 0, and chats with 0 are left
                                        // out of the snapshot.
                                        loopCount = Math.max(0, loopCount);
                                        if (loopCount > 0) {
                                            chatToCount.put(chatId, loopCount);
                                        }
                                    }
                                }

                                // The account's previous snapshot is replaced as a whole, only
                                // after the loop finishes.
                                HistoryRestore.chatMessageCounts.put(accountId, chatToCount);
                                long took = SystemClock.elapsedRealtime() - startedAt;
                                Log.i("B", "history scan done, acc=" + accountId + ", conversations=" + entries + ", messages=" + approxTotal + ", chatsWithCount=" + chatToCount.size() + ", took=" + took + "ms");
                            }
                        } catch (Throwable t) {
                            Log.w("B", "history scan error, acc=" + accountId, t);
                        } finally {
                            // Runs on success, failure and exception alike, so the running set
                            // never keeps a stale id and listeners see the scan end.
                            running.remove(accountId);
                            HistoryRestore.notifyScanStateChanged(accountId);
                        }
                    }
                }
                break;
            }
            case 1: {
                Context context = (Context) target;
                com.google.android.gms.tasks.TaskCompletionSource completion = (com.google.android.gms.tasks.TaskCompletionSource)payload;
                try {
                    // Proceeds only when the caller's uid equals this app's uid; outside a binder
                    // call getCallingUid returns the process's own uid.
                    if (Binder.getCallingUid() != context.getApplicationInfo().uid) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                    } else {
                        SharedPreferences.Editor edit = app.account.AppUtil.getFirebaseMessagingPrefs(context).edit();
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                        // flag true makes Google Play services the delegate; flag false clears the
                        // delegate only when it is currently Google Play services, leaving any
                        // other delegate in place.
                        if (flag) {
                            notificationManager.setNotificationDelegate("com.google.android.gms");
                        } else {
                            if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                                notificationManager.setNotificationDelegate(null);
                            }
                        }
                    }
                } finally {
                    // Completed with null in every outcome, including uid mismatch and exceptions,
                    // so waiters are not left pending; an exception still propagates after this.
                    completion.trySetResult(null);
                }
                break;
            }
            case 2: {
                final AAMailAppLockActivity aAMailAppLockActivity = (AAMailAppLockActivity) this.target;
                final Button button = (Button) this.payload;
                button.setEnabled(true);
                // flag false leaves the lock in place and the activity open with an error message.
                if (!flag) {
                    aAMailAppLockActivity.showMessage("私钥与本帐号不匹配");
                    break;
                } else {
                    // The lock for lockId is cleared before RESULT_OK is set and the activity
                    // finishes.
                    AppLockStore.clearAppLock(aAMailAppLockActivity, aAMailAppLockActivity.lockId);
                    aAMailAppLockActivity.showMessage("二次密码已删除");
                    aAMailAppLockActivity.setResult(Activity.RESULT_OK);
                    aAMailAppLockActivity.finish();
                    break;
                }
            }
            default: {
                MessageActionsFragment fragment = (MessageActionsFragment) target;
                DcContext context = (DcContext) payload;
                Activity activity = fragment.getActivity();
                // Nothing is shown once the fragment has no activity or its activity is finishing.
                if (activity == null || activity.isFinishing()) {
                    break;
                }
                // flag true ends the selection mode and shows a short toast; false shows the
                // DcContext's last error in a dialog closable only with OK.
                if (flag) {
                    fragment.selectionCallback.finish();
                    Toast.makeText(fragment.getContext(), R.string.done, Toast.LENGTH_SHORT).show();
                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
                    String errorStr = context.getLastError();
                    builder.setMessage(errorStr);
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, null).show();
                }
                break;
            }
        }
    }
}
