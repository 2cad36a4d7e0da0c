/*
 * Keeps the account's own avatar in step with a server. A per-account pending flag in private
 * preferences decides whether work goes to the upload executor or the check executor. check
 * compares the local file with the server's status and then does nothing, marks the avatar pending
 * and queues an upload, or schedules a delayed retry. upload sends the file and clears the pending
 * and attempt keys on success. Every failed step goes through scheduleRetry, whose backoff reads
 * the stored attempt count and whose sets keep a second delayed task for the same account off the
 * same executor.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import app.backup.DeferredSyncTask;

import app.data.TaskRunnable;

import com.b44t.messenger.DcContext;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 自己的头像云端同步.
 * 
 * 流程:
 * 1. 检查账号是否有 pending 上传标记:
 *    1a. 有: → 排队到 uploadExecutor 上传
 *    1b. 没有: → 排队到 checkExecutor 检查
 */
public abstract class AvatarSelfSync {

    /**
     * P names the preferences file that holds the "pending:<accId>" booleans and the
     * "attempt:<accId>" counters used throughout this class.
     */
    private static final String P = "aamail_avatar_self";
    private static final String TAG = "NimbusAvatarSelfSync";

    /**
     * Each executor has one thread, created as a daemon (kind 0), so two checks never run at once
     * and neither do two uploads, though a check and an upload can overlap.
     */
    public static final ScheduledExecutorService checkExecutor =
            Executors.newSingleThreadScheduledExecutor(new CallerNamedThreadFactory("NimbusAvatarSelfCheck", 0));
    public static final ScheduledExecutorService uploadExecutor =
            Executors.newSingleThreadScheduledExecutor(new CallerNamedThreadFactory("NimbusAvatarSelfUpload", 0));

    /** 正在等待重试上传的 accId 集合，防止重复排队 */
    public static final Set<Integer> uploadingAccounts = ConcurrentHashMap.newKeySet();
    /** 正在等待重试检查的 accId 集合 */
    public static final Set<Integer> checkingAccounts  = ConcurrentHashMap.newKeySet();

    /**
     * 根据 pending 标记安排上传或检查.
     */
    public static void enqueue(Context context, int accId) {
        // The application context is taken so queued tasks hold it rather than the caller's
        // context.
        Context ctx = context.getApplicationContext();
        // Ids of zero or below are dropped before any preference is read.
        if (accId <= 0) {
            return;
        }
        boolean hasPending = ctx.getSharedPreferences(P, Context.MODE_PRIVATE)
                .getBoolean("pending:" + accId, false);
        if (hasPending) {
            uploadExecutor.execute(new DeferredSyncTask(ctx, accId, 1));
        } else {
            checkExecutor.execute(new DeferredSyncTask(ctx, accId, 2));
        }
    }

    /** A newly set own picture: its upload is marked pending and queued. */
    public static void uploadNew(Context context, int accId) {
        // apply() updates the in-memory preferences at once, so the enqueue call right after reads
        // true and routes the work to the upload executor.
        context.getApplicationContext().getSharedPreferences(P, Context.MODE_PRIVATE)
                .edit().putBoolean("pending:" + accId, true).apply();
        enqueue(context, accId);
    }

    /** 比较本地头像与服务器状态，决定不操作、上传或稍后重试。*/
    public static void check(Context context, int accId) {
        try {
            // A missing account or missing credentials ends the check quietly, with no retry
            // scheduled.
            DcContext dcContext = AvatarUpdater.getConfiguredAccount(context, accId);
            if (dcContext == null) {
                return;
            }
            String[] credentials = AvatarUpdater.getCredentials(context, dcContext);
            if (credentials == null) {
                return;
            }

            File localAvatar = getSelfAvatarFile(dcContext);
            boolean hasLocal = localAvatar != null;
            boolean pending = context.getSharedPreferences(P, Context.MODE_PRIVATE)
                    .getBoolean("pending:" + accId, false);

            // The server is queried only when nothing is pending and a local file exists;
            // otherwise server stays 0, which the branches below never reach because the !hasLocal
            // and pending cases come first. Example: no pending flag, a local file, and a 500
            // reply gives -1, which leads to RETRY_LATER.
            int server = pending || !hasLocal ? 0 : fetchServerStatus(credentials);

            final int NONE        = 1; // 不作操作
            final int UPLOAD      = 2; // 需要上传
            final int RETRY_LATER = 3; // 暂时无法确认
            int action;
            if (!hasLocal) {
                // 0. 本地没有自己的头像文件
                action = NONE;
            } else if (pending || server == 404) {
                // 1. 之前有未完成上传
                // 2. 服务器返回404 → 服务器上没有头像
                action = UPLOAD;
            } else if (server == 200) {
                // 3. 服务器已有头像
                action = NONE;
            } else {
                // 4. 其他状态（如网络错误），稍后重试
                action = RETRY_LATER;
            }

            Log.i(TAG, new StringBuilder("check acc=").append(accId)
                    .append(" pending=").append(pending)
                    .append(" local=").append(hasLocal)
                    .append(" server=").append(server)
                    .append(" -> ").append(action == NONE ? "NONE"
                            : action == UPLOAD ? "UPLOAD" : "RETRY_LATER")
                    .toString());

            switch (action) {
                case NONE:
                    return;
                case RETRY_LATER:
                    // Check retries pass countAttempt=false, so they reuse the stored attempt
                    // count without raising it.
                    Runnable checkTask = new DeferredSyncTask(context, accId, 4);
                    scheduleRetry(context, accId, false, checkExecutor, checkingAccounts, checkTask);
                    return;
                case UPLOAD:
                    // Pending is written before queuing because upload() returns at once without
                    // it, and later enqueue calls keep routing to the upload executor until an
                    // upload clears the flag.
                    context.getSharedPreferences(P, Context.MODE_PRIVATE)
                            .edit().putBoolean("pending:" + accId, true).apply();
                    uploadExecutor.execute(new DeferredSyncTask(context, accId, 5));
                    return;
            }
        } catch (Throwable e) {
            // Any Throwable is logged by class name only and turned into a delayed retry on the
            // check executor.
            Log.w(TAG, "check failed: " + e.getClass().getSimpleName());
            Runnable fallback = new DeferredSyncTask(context, accId, 6);
            scheduleRetry(context, accId, false, checkExecutor, checkingAccounts, fallback);
        }
    }

    /**
     * 查询服务器上的头像状态 (GET /api/avatar/...).
     * 
     * @return 200 或 404；其他状态码或出错时返回 -1.
     */
    public static int fetchServerStatus(String[] credentials) {
        HttpURLConnection con = null;
        try {
            String enc = URLEncoder.encode(credentials[0].toLowerCase(Locale.ROOT).trim(), "UTF-8");
            enc = enc.replace("%40", "@");
            con = AvatarUpdater.openAvatarConnection("https://nimbus.example/api/avatar/" + enc, "GET", credentials);
            int rc = con.getResponseCode();
            // Any other status, like any exception, falls through to -1.
            if (rc == 200 || rc == 404) return rc;
        } catch (Exception e) {
            // ignore
        } finally {
            if (con != null) con.disconnect();
        }
        return -1;
    }

    // ═══════════════════════════════════════════════════════════════
    //  上传头像到服务器.
    // ═══════════════════════════════════════════════════════════════

    public static void upload(Context context, int accId) {
        try {
            // Without a pending flag the upload is skipped, so a queued upload that runs after a
            // successful one does nothing.
            boolean hasPending = context.getSharedPreferences(P, Context.MODE_PRIVATE)
                    .getBoolean("pending:" + accId, false);
            if (!hasPending) {
                return;
            }

            DcContext dcContext = AvatarUpdater.getConfiguredAccount(context, accId);
            if (dcContext == null) {
                return;
            }

            File avatarFile = getSelfAvatarFile(dcContext);
            if (avatarFile == null) {
                // 没有头像文件 → 不需要上传，清除 pending
                context.getSharedPreferences(P, Context.MODE_PRIVATE)
                        .edit()
                        .remove("pending:" + accId)
                        .remove("attempt:" + accId)
                        .apply();
                return;
            }

            Log.i(TAG, "upload acc=" + accId + " (pending)");

            // A false result schedules a retry that counts as an attempt, lengthening the next
            // delay.
            boolean success = AvatarUpdater.uploadAvatarFile(context, accId, avatarFile);
            if (success) {
                // Removing the attempt key resets the backoff, so the next failure again waits 30
                // s.
                context.getSharedPreferences(P, Context.MODE_PRIVATE)
                        .edit()
                        .remove("pending:" + accId)
                        .remove("attempt:" + accId)
                        .apply();
                Log.i(TAG, "own avatar uploaded acc=" + accId);
            } else {
                Runnable fallback = new DeferredSyncTask(context, accId, 7);
                scheduleRetry(context, accId, true, uploadExecutor, uploadingAccounts, fallback);
            }
        } catch (Throwable e) {
            Log.w(TAG, "upload failed: " + e.getClass().getSimpleName());
            Runnable fallback = new DeferredSyncTask(context, accId, 8);
            scheduleRetry(context, accId, true, uploadExecutor, uploadingAccounts, fallback);
        }
    }

    /**
     * Computes a delay from the stored attempt count, optionally raises that count, and then
     * schedules fallbackTask wrapped in a TaskRunnable on the given executor, unless the account
     * is already in deduplicationSet.
     */
    public static void scheduleRetry(Context context, int accId, boolean countAttempt,
                                      ScheduledExecutorService executor,
                                      Set<Integer> deduplicationSet,
                                      Runnable fallbackTask) {
        SharedPreferences prefs =
                context.getSharedPreferences(P, Context.MODE_PRIVATE);
        int storedAttempt = prefs.getInt("attempt:" + accId, 0);
        int attempt = storedAttempt;
        // A negative stored count is treated as 0.
        if (attempt < 0) attempt = 0;
        // 指数退避，最长 30 分钟
        long delayMs = attempt >= 16 ? 30L * 60L * 1000L
                : Math.min(30_000L * (1L << attempt), 30L * 60L * 1000L);
        // The delay above uses the count from before this increment, and the increment happens
        // even when the dedup check below returns early.
        if (countAttempt) {
            prefs.edit().putInt("attempt:" + accId, storedAttempt + 1).apply();
        }
        // Set.add returns false when the id is already present, so an account waiting for a retry
        // gets no second scheduled task.
        if (!deduplicationSet.add(accId)) {
            return;
        }
        Log.i(TAG, "retry acc=" + accId
                + " in " + (delayMs / 1000) + " s");
        executor.schedule(new TaskRunnable(deduplicationSet, accId, fallbackTask, 3), delayMs,
                TimeUnit.MILLISECONDS);
    }

    public static File getSelfAvatarFile(DcContext dc) {
        String path = dc.getConfig("selfavatar");
        File f = TextUtils.isEmpty(path) ? null : new File(path);
        // Returns null for an empty config value, an unreadable file or a zero-length file, so
        // callers only see a usable avatar file.
        return f != null && f.canRead() && f.length() > 0 ? f : null;
    }
}
