/*
 * Keeps the display name of accounts whose address ends in MAIL_SUFFIX in step with the server
 * profile: a server name wins, and a hand-typed local name is uploaded only when the server has
 * none. syncProfile is the entry point. It passes an in-process cooldown, then a persisted
 * cooldown that a pending-upload flag overrides, then a per-account lock in syncing. It then
 * either pushes a pending local name or fetches the server name and decides which side to change.
 * Reads and writes both post credentials to "/profile"; a write adds a displayname field, and a
 * refused login on either runs the login-invalid task.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import app.accounts.LoginKeys;
import app.net.ApiClient;
import com.b44t.messenger.DcContext;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import app.account.AppUtil;
import accounts.AccountHolder;
import app.net.RpcResponse;
import org.json.JSONObject;
import org.thoughtcrime.securesms.SecretKeyLoginActivity;

/**
 * AA 邮箱账号的个人资料昵称同步：服务器昵称为准，服务器为空时上传本机手填昵称。
 */
public abstract class AaMailProfileSync {
    private static final String TAG = "AAMailProfileSync";
    /**
     * One preferences file holds both the "pending_<id>" flags and the "last_<type>_<id>"
     * wall-clock stamps.
     */
    private static final String PREF = "aamail_profile_sync";

    /**
     * Key prefix joined with the account id, so account 3 uses "pending_3"; a set flag survives
     * restarts until an upload succeeds or the local name turns out to be automatic.
     */
    private static final String PREF_PENDING = "pending_";
    /**
     * Compared against the lowercased address, so the suffix test ignores the case of the stored
     * address.
     */
    private static final String MAIL_SUFFIX = "@mail.example";
    // 同一账号 6h 内不重复同步
    private static final long MIN_SYNC_INTERVAL_MS = 6L * 60 * 60 * 1000;
    // 本进程内各账号上次同步时间（elapsedRealtime）
    public static final ConcurrentHashMap<Integer, Long> lastSyncTime = new ConcurrentHashMap<>();
    // 正在同步的账号
    public static final ConcurrentHashMap<Integer, Boolean> syncing = new ConcurrentHashMap<>();
    // 视为未设置昵称的占位值
    public static final String[] WIZARD_DEFAULTS = {"您的昵称", "你的昵称", "你的：昵称", "你的:昵称",
            "新昵称", "昵称", "请输入您想使用的新昵称", "Your name", "Nickname",
            "New nickname"};

    // aamail23 / aamail_23 / aamail-23 / aamail.23（不区分大小写）视为自动昵称。
    public static final java.util.regex.Pattern AUTO_SEQ =
            java.util.regex.Pattern.compile("(?i)aamail[\\s_.-]*\\d+");

    // 空值、自动昵称、占位值以及本账号邮箱地址都算作未设置昵称。
    public static boolean isAutoNickname(DcContext addrSource, String name) {
        // Checks run from cheapest to costliest: empty, the sequence pattern, the placeholder
        // list, then the account's own address forms.
        final String trimmed = trimOrEmpty(name);
        if (trimmed.isEmpty()) {
            return true;
        }
        // matches() needs the whole trimmed name to fit, so "aamail_23" and "AAMail 7" count as
        // automatic while "my aamail23" does not.
        if (AUTO_SEQ.matcher(trimmed).matches()) {
            return true;
        }
        for (String d : WIZARD_DEFAULTS) {
            if (trimmed.equalsIgnoreCase(d)) {
                return true;
            }
        }
        // Both the configured and the entered address are checked; an empty one is skipped rather
        // than matched.
        String[] addrKeys = {"configured_addr", "addr"};
        for (String key : addrKeys) {
            String addr = trimOrEmpty(addrSource.getConfig(key));
            if (addr.isEmpty()) {
                continue;
            }
            if (trimmed.equalsIgnoreCase(addr)) {
                return true; // 完整邮箱地址
            }
            int at = addr.indexOf('@');
            if (at > 0 && trimmed.equalsIgnoreCase(addr.substring(0, at))) {
                return true; // 邮箱账号名
            }
            String secretAlias = SecretKeyLoginActivity.getAlias(addr);
            if (secretAlias != null && trimmed.equalsIgnoreCase(secretAlias.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 构造认证请求体（address + password/token）。非 AA 邮箱账号返回 null。
     */
    public static JSONObject buildAaMailCredentials(Context ctx, DcContext dcContext) {
        // Null means no credentials; otherwise ap[0] is the address and ap[1] the secret.
        String[] ap = AppUtil.getAccountCredentials(ctx, dcContext);
        if (ap == null) {
            return null;
        }
        // Lowercased only for the suffix test; the body still sends the address as stored.
        String addr = ap[0].toLowerCase(Locale.ROOT);
        if (!addr.endsWith(MAIL_SUFFIX)) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("address", ap[0]);
            // LoginKeys.isToken decides whether the secret goes under "token" or "password".
            body.put(LoginKeys.isToken(ap[1]) ? "token" : "password", ap[1]);
            return body;
        } catch (Exception e) {
            return null;
        }
    }

    /** "" = 服务器昵称为空；非空 = 昵称；null = 读取失败或非 AA 邮箱账号 */
    public static String fetchServerNickname(Context ctx, DcContext dcContext) {
        JSONObject body = buildAaMailCredentials(ctx, dcContext);
        if (body == null) {
            return null;
        }
        // The body carries only credentials, with no displayname, so the server treats it as a
        // read.
        RpcResponse resp = ApiClient.call("/profile", body);
        if (resp.error != 0) { // 0 = 成功
            Log.w(TAG, "read failed status=" + resp.status + ", code=" + resp.code);
            reportRefusedLogin(ctx, dcContext, resp);
            return null;
        }
        // A missing field reads as "", which callers treat as no server nickname.
        return trimOrEmpty(resp.body.optString("displayname", ""));
    }

    /** 记录或清除该账号的待上传标记 */
    public static void setPendingUpload(int accountId, Context ctx, boolean pending) {
        // Clearing removes the key rather than storing false, so later reads fall back to the
        // default false.
        if (pending) {
            ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                    .edit().putBoolean(PREF_PENDING + accountId, true).apply();
        } else {
            ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                    .edit().remove(PREF_PENDING + accountId).apply();
        }
    }

    /** 持久冷却（type = "profile" 等）：6h 内已同步返回 true，否则记下本次时间并返回 false。 */
    public static boolean isRecentlySynced(int accountId, Context ctx, String type) {
        SharedPreferences prefs = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        String stampKey = "last_" + type + "_" + accountId;
        long now = System.currentTimeMillis();
        long last = prefs.getLong(stampKey, 0);
        // Example: a stamp 3,600,000 ms old is inside the 21,600,000 ms window, so this returns
        // true. A stamp later than now, as after the clock moves back, does not count and is
        // overwritten.
        if (last > 0 && now >= last && now - last < MIN_SYNC_INTERVAL_MS) {
            return true;
        }
        // Writing the stamp here means each false answer starts a new window, so this should be
        // asked only right before a sync.
        prefs.edit().putLong(stampKey, now).apply();
        return false;
    }

    public static void syncProfile(Context ctx, DcContext dcContext, boolean force,
                                    String source) {
        int accountId = dcContext.getAccountId();
        long now = SystemClock.elapsedRealtime();
        Long last = lastSyncTime.get(accountId);
        // elapsedRealtime keeps counting in sleep and ignores clock changes; the map is lost with
        // the process, which the persisted stamp covers.
        if (!force && last != null && now - last < MIN_SYNC_INTERVAL_MS) {
            return; // 本进程内 6h 内已同步过该账号
        }

        // 有待上传标记时不受持久冷却限制
        boolean pending = ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getBoolean(PREF_PENDING + accountId, false);
        // isRecentlySynced is reached only when neither force nor pending is set, so those runs
        // leave the persisted stamp untouched.
        if (!force && !pending &&
                isRecentlySynced(accountId, ctx, "profile")) {
            return; // 持久冷却命中 → 跳过
        }

        // putIfAbsent tests and claims the lock in one atomic step; a second caller for the same
        // account returns at once instead of waiting.
        if (syncing.putIfAbsent(accountId, Boolean.TRUE) != null) {
            return; // 同账号已有同步在跑，本轮放弃
        }
        try {
            // Stamped before any network call, so a failed fetch still counts toward the
            // in-process cooldown.
            lastSyncTime.put(accountId, now);
            String value = trimOrEmpty(dcContext.getConfig("displayname"));
            // Read again after taking the lock, since a sync that ended between the first read and
            // the lock may already have cleared it.
            if (ctx.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                    .getBoolean(PREF_PENDING + accountId, false)) {
                if (isAutoNickname(dcContext,value)) {
                    setPendingUpload(accountId, ctx, false); // 已是自动昵称，无需上传，清标记
                    Log.i(TAG, "pending nickname dropped (auto/empty), acc=" + accountId);
                } else {
                    String uploaded = uploadNickname(ctx, dcContext, value); // 覆盖服务器
                    if (uploaded != null) {
                        setPendingUpload(accountId, ctx, false);
                        Log.i(TAG, "pending nickname uploaded, acc=" + accountId + ", reason=" + source);
                    } // 上传失败 → 保留标记，下次同步重试
                }
                // A pending run never reads the server, so the local name overwrites whatever the
                // server holds.
                return;
            }

            String server = fetchServerNickname(ctx, dcContext);
            if (server == null) {
                Log.i(TAG, "nickname read failed/skipped, acc=" + accountId + ", reason=" + source);
            } else if (!server.isEmpty() && isAutoNickname(dcContext, server)) {
                // 服务器上是自动昵称：清空服务器昵称
                String uploaded = uploadNickname(ctx, dcContext, "");
                // Clearing changes only the server; uploadNickname gets an empty echo back and so
                // leaves the local name as it was.
                if (uploaded != null) {
                    Log.i(TAG, "auto nickname cleared on server, acc=" + accountId + ", reason=" + source);
                }
            } else if (!server.isEmpty()) {
                // A non-automatic server name always wins over a different local one.
                if (!server.equals(value)) {
                    // 以服务器昵称覆盖本机
                    dcContext.setConfig("displayname", server);
                    Log.i(TAG, "nickname taken from server, acc=" + accountId + ", reason=" + source);
                } else {
                    Log.i(TAG, "nickname in sync, acc=" + accountId + ", reason=" + source);
                }
            } else if (isAutoNickname(dcContext,value)) {
                // 服务器空 + 本机是自动昵称：不上传
                Log.i(TAG, "nickname not uploaded (auto/empty local), acc=" + accountId + ", reason=" + source);
            } else {
                // 服务器空 + 本机是手填昵称：上传
                String uploaded = uploadNickname(ctx, dcContext, value);
                // On failure the pending flag lets the next call skip the persisted cooldown,
                // though the in-process cooldown still applies unless forced.
                if (uploaded != null) {
                    Log.i(TAG, "nickname uploaded (server empty), acc=" + accountId + ", reason=" + source);
                } else {
                    // 上传失败：记待上传标记，下次重试
                    setPendingUpload(accountId, ctx, true);
                }
            }
        } finally {
            // Released in finally, so an exception or early return cannot leave the account locked
            // for the rest of the process.
            syncing.remove(accountId);
        }
    }

    /** 仅对已配置账号同步资料昵称与联系人备注；异常只记类名。 */
    public static void syncProfileSafely(Context ctx, String source, boolean force) {
        try {
            DcContext dcContext = AccountHolder.getContext(ctx);
            // isConfigured returns an int, and only 1 goes on to sync.
            if (dcContext == null || dcContext.isConfigured() != 1) {
                return;
            }
            syncProfile(ctx, dcContext, force, source);
            // Runs after the profile sync on the same thread; an exception from syncProfile skips
            // it.
            ContactNotesSync.syncRemarks(ctx, dcContext, force, source);
        } catch (Exception e) {
            // 只记异常类名
            Log.w(TAG, "profile sync failed: " + e.getClass().getSimpleName());
        }
    }

    /**
     * Returns the trimmed name the server echoes back, possibly "", or null when the account is
     * not eligible or the call fails.
     */
    public static String uploadNickname(Context ctx, DcContext dcContext, String value) {
        JSONObject body = buildAaMailCredentials(ctx, dcContext);
        if (body == null) {
            return null;
        }
        try {
            body.put("displayname", value);
        } catch (Exception e) {
            return null;
        }
        RpcResponse resp = ApiClient.call("/profile", body);
        if (resp.error != 0) { // 0 = 成功
            Log.w(TAG, "write failed status=" + resp.status + ", code=" + resp.code);
            reportRefusedLogin(ctx, dcContext, resp);
            return null;
        }
        String server = trimOrEmpty(resp.body.optString("displayname", ""));
        // 以服务器返回值对齐本机 displayname
        if (!server.isEmpty() && !server.equals(trimOrEmpty(dcContext.getConfig("displayname")))) {
            dcContext.setConfig("displayname", server);
        }
        return server;
    }

    /** A login the server refused (401 or BAD_CREDENTIALS) posts the "login invalid" notice (AccountSyncTask kind 2). */
    private static void reportRefusedLogin(Context ctx, DcContext dcContext, RpcResponse resp) {
        if (resp.status == 401 || "BAD_CREDENTIALS".equals(resp.code)) {
            // The task runs inline on the calling thread with the current local name.
            new AccountSyncTask(ctx, dcContext.getAccountId(), trimOrEmpty(dcContext.getConfig("displayname")), 2).run();
        }
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }
}
