/*
 * Keeps an account's local contacts and a server contact list in step, holding per-account state
 * in SharedPreferences under keys suffixed with accountKey: a snapshot of the last synced values,
 * the since time, backoff, and sets of rejected, transient and user-deleted addresses. syncAccount
 * is the gate. It skips signed-out, unconfigured or backed-off accounts and lets one run per
 * account at a time. It then runs initialSync on the first run, or an incrementalPull once per
 * process followed by uploadDiff. Every server call goes through postContacts, which also records
 * backoff, purged and rejected addresses, and addresses are compared trimmed and lower-cased
 * throughout.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import accounts.AccountHolder;
import app.backup.DeferredSyncTask;
import app.net.ApiClient;
import app.net.RpcResponse;

import chat.delta.rpc.RpcException;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the contact list of an account with the server.
 * Entry point: syncAccount(accountId, context, reason).
 */
public abstract class ContactSync {
    /**
     * Account ids with a sync in progress; putIfAbsent in syncAccount acts as the per-account lock
     * and its finally block releases it.
     */
    public static final ConcurrentHashMap<Integer, Boolean> runningSyncs = new ConcurrentHashMap<>();
    /**
     * At most one delayed retry per account id; scheduleRetry cancels the stored Runnable before
     * posting a new one, so repeated busy calls collapse into one retry.
     */
    public static final ConcurrentHashMap<Integer, Runnable> pendingRetries = new ConcurrentHashMap<>();
    /**
     * accountKey values already pulled in this process; add returning true marks the first sync,
     * and initialSync adds the key too so the same process does not pull again right after it.
     */
    public static final Set<String> pulledAccounts =
            Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Purged addresses from the latest successful postContacts on the current thread; being
     * thread-local, syncs of other accounts on other threads do not overwrite it.
     */
    public static final ThreadLocal<Set<String>> purgedAddrs = new ThreadLocal<>();
    /**
     * Runnables posted here run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    // ---- sync engine -----------------------------------------------------

    public static void syncAccount(int accountId, Context context, String reason) {
        if (DcAccounts.isSignedOut(accountId)) return;
        @Nullable DcAccounts accounts = AccountHolder.getAccounts(context);
        @Nullable DcContext dcContext = accounts == null ? null : accounts.getAccount(accountId);
        // isConfigured must equal exactly 1; any other value counts as unconfigured.
        if (dcContext == null || !dcContext.isOk() || dcContext.isConfigured() != 1) return;
        SharedPreferences prefs = prefs(context);
        // The stored value is an absolute wall-clock time in milliseconds written by postContacts;
        // a missing key reads as 0 and never blocks.
        if (System.currentTimeMillis() < prefs.getLong("backoff_until_" + accountKey(dcContext), 0)) {
            return; // an earlier 429 backoff is still in effect
        }
        // one sync per account at a time; a concurrent request is retried after a short delay
        if (runningSyncs.putIfAbsent(accountId, Boolean.TRUE) != null) {
            scheduleRetry(context, accountId);
            return;
        }
        try {
            // The object is used only for its null check; postContacts builds a fresh body for
            // each request.
            @Nullable JSONObject auth = AaMailProfileSync.buildAaMailCredentials(context, dcContext);
            if (auth == null) {
                return; // no request body available
            }
            // The init flag is written only at the end of a successful initialSync, so an
            // initialSync that stops on a failed request runs again on the next sync.
            if (!prefs.getBoolean("init_" + accountKey(dcContext), false)) {
                initialSync(context, dcContext, reason);
                return;
            }
            // first sync this process for the account → pull remote changes incrementally
            if (!"changed".equals(reason) && pulledAccounts.add(accountKey(dcContext))) {
                incrementalPull(context, dcContext);
            }
            // Runs after the pull, which rewrites snapshot entries to the current local values, so
            // pulled changes are not reported back as local changes.
            uploadDiff(context, dcContext, reason);
        } catch (Exception e) {
            Log.w("AAMailContactListSync", "contact sync failed: " + e.getClass().getSimpleName());
        } finally {
            // Released on early return and on exception; otherwise the account would stay locked
            // for the rest of the process.
            runningSyncs.remove(accountId);
        }
    }

    /**
     * Returns without writing when the address was not in the set; commit() writes synchronously,
     * so the change is stored before the caller goes on to create the contact.
     */
    public static void removeTransient(Context context, DcContext dcAccount, String addr) {
        if (dcAccount == null || TextUtils.isEmpty(addr)) return;
        Set<String> current = getTransient(context, dcAccount);
        if (!current.remove(addr.trim().toLowerCase(Locale.ROOT))) return;
        prefs(context).edit().putStringSet("transient_" + accountKey(dcAccount), current).commit();
    }

    /**
     * A transient address is kept out of every upload by uploadDiff and initialSync until
     * removeTransient clears it, which incrementalPull does when the server sends that address as
     * a new contact.
     */
    public static void addTransient(Context context, DcContext dcAccount, String addr) {
        if (TextUtils.isEmpty(addr)) return;
        Set<String> current = getTransient(context, dcAccount);
        // getTransient returns a copy, so the updated set has to be written back.
        current.add(addr.trim().toLowerCase(Locale.ROOT));
        prefs(context).edit().putStringSet("transient_" + accountKey(dcAccount), current).commit();
    }

    /**
     * Applies server changes since the stored time to the local contacts, then rewrites the
     * snapshot and advances since. RPC and JSON errors propagate to syncAccount, which logs them,
     * and since then stays unchanged.
     */
    public static void incrementalPull(Context context, DcContext dcAccount) throws RpcException, JSONException {
        SharedPreferences prefs = prefs(context);
        long since = prefs.getLong("since_" + accountKey(dcAccount), 0);
        // fall back to a full snapshot when never synced or when the last sync is about 180 days old
        boolean fullSnapshot = since <= 0 || System.currentTimeMillis() / 1000 - since > 15548400L;
        // The value is in seconds, like since. Math.max keeps it at least 1 because postContacts
        // sends since only when positive, and 0 would mean a full listing. Example: since 5000
        // gives 4880.
        long sinceMillis = fullSnapshot ? 0 : Math.max(1, since - 120); // start 2 minutes earlier
        // Taken before the request, so changes made on the server during the call fall after the
        // next since.
        long pulledAt = System.currentTimeMillis() / 1000;
        JSONObject remote = postContacts(context, dcAccount, null, sinceMillis);
        if (remote == null) return;

        if (fullSnapshot) {
            // locally known contacts missing remotely get a deletion marker
            for (String lk : getSnapshot(context, dcAccount).keySet()) {
                // A full listing carries no deletions of its own, so each snapshot address the
                // server no longer lists becomes a null entry handled by the deletion branch
                // below.
                if (!remote.has(lk)) remote.put(lk, JSONObject.NULL);
            }
            purgedAddrs.set(new HashSet<>()); // no purged addresses for a full snapshot
        }
        // postContacts has just replaced this on success, so the fallback only guards a null.
        Set<String> purged = purgedAddrs.get() != null ? purgedAddrs.get() : new HashSet<String>();
        HashMap<String, JSONObject> snapshot = getSnapshot(context, dcAccount);
        // Keyed by trimmed, lower-cased address with truncated name and avatar tag, the same shape
        // the snapshot stores.
        Map<String, JSONObject> currentContacts = buildLocalContacts(dcAccount);
        int created = 0, renamed = 0, deleted = 0;
        for (Iterator<String> it = remote.keys(); it.hasNext(); ) {
            String rawKey = it.next();
            String lk = rawKey.trim().toLowerCase(Locale.ROOT);
            if (remote.isNull(rawKey)) {
                // deletion marker for an address neither in the snapshot nor purged → skip
                if (!snapshot.containsKey(lk) && !purged.contains(lk)) continue;
                // Only ids whose address equals the key ignoring case are deleted, since
                // findContactIds filters the search hits.
                for (int cid : findContactIds(dcAccount, lk)) {
                    if (purged.contains(lk)) {
                        // purged on the server → delete its chat as well
                        int chatId = dcAccount.getChatIdByContactId(cid);
                        if (chatId > 0) dcAccount.deleteChat(chatId);
                    }
                    if (dcAccount.deleteContact(cid)) deleted++;
                }
                snapshot.remove(lk);
                continue;
            }
            JSONObject remoteEntry = remote.optJSONObject(rawKey);
            if (remoteEntry == null) continue;
            // Truncating to the same 64 and 200 character limits as buildLocalContacts lets remote
            // and local names compare equal.
            JSONObject remoteNorm = new JSONObject();
            remoteNorm.put("name", truncate(64, remoteEntry.optString("name", "")));
            remoteNorm.put("avatar", truncate(200, remoteEntry.optString("avatar", "")));
            JSONObject localEntry = currentContacts.get(lk);
            if (localEntry == null) {
                // new remote contact → create locally (mayBeValidAddr + transient + avatar)
                if (!dcAccount.mayBeValidAddr(lk)) continue;
                // Clearing the transient mark first lets this address be uploaded like any other
                // once it exists locally.
                removeTransient(context, dcAccount, lk);
                int cid = AccountHolder.getRpc(context).createContact(dcAccount.getAccountId(), lk, remoteNorm.optString("name"));
                created++;
                // A cid of 0 or less skips the avatar, but the contact is still counted as
                // created.
                if (cid > 0) AvatarUpdater.restoreAvatar(context, dcAccount, cid, remoteNorm.optString("avatar"));
            } else if (!localEntry.optString("name").equals(remoteNorm.optString("name"))
                    && !TextUtils.isEmpty(remoteNorm.optString("name"))) {
                // renamed remotely → rename locally (skip identical names)
                for (int cid : findContactIds(dcAccount, lk)) {
                    // Every matching id gets the new name; an empty remote name never clears a
                    // local one.
                    AccountHolder.getRpc(context).changeContactName(dcAccount.getAccountId(), cid, remoteNorm.optString("name"));
                }
                renamed++;
            }
            // Records the remote state even for unchanged entries; the second pass below replaces
            // it with local values where a contact exists.
            snapshot.put(lk, remoteNorm);
        }

        // take snapshot entries from the current local contacts
        currentContacts = buildLocalContacts(dcAccount);
        // Reloaded because the creates, renames and deletions above changed the local list. Only
        // addresses named in this response are touched; other snapshot entries stay as they were.
        for (Iterator<String> it = remote.keys(); it.hasNext(); ) {
            String rawKey = it.next();
            String lk = rawKey.trim().toLowerCase(Locale.ROOT);
            if (currentContacts.containsKey(lk)) {
                // Storing the local name and avatar tag makes the next uploadDiff find no
                // difference for this address.
                snapshot.put(lk, currentContacts.get(lk));
            } else if (remote.isNull(rawKey)) {
                // A deletion marker whose contacts are gone locally leaves no snapshot entry; a
                // contact that survived is kept by the branch above.
                snapshot.remove(lk);
            }
        }
        saveSnapshot(context, dcAccount, snapshot);
        // "since" moves only once the pulled changes are applied, so a pull that fails on the way
        // fetches them again.
        prefs.edit().putLong("since_" + accountKey(dcAccount), pulledAt).apply();
        Log.i("AAMailContactListSync", "incremental pull acc=" + dcAccount.getAccountId() + ", entries=" + remote.length() + ", created=" + created + ", renamed=" + renamed + ", removed=" + deleted);
    }

    /**
     * Pulls the full server list, creates missing contacts locally, uploads local ones, then
     * stores the first snapshot, the init flag and since. Any failed request returns before the
     * init flag is set, so the whole sequence repeats on the next sync.
     */
    public static void initialSync(Context context, DcContext dcAccount, String reason) throws RpcException, JSONException {
        long pulledAt = System.currentTimeMillis() / 1000;
        // A since of 0 is not sent, so the server returns its full list.
        JSONObject remote = postContacts(context, dcAccount, null, 0);
        if (remote == null) return;

        // create remote contacts absent locally (mayBeValidAddr + avatar in same pass)
        HashMap<String, JSONObject> local = buildLocalContacts(dcAccount);
        int created = 0, added = 0;
        for (Iterator<String> it = remote.keys(); it.hasNext(); ) {
            String rawKey = it.next();
            String lk = rawKey.trim().toLowerCase(Locale.ROOT);
            JSONObject entry = remote.optJSONObject(rawKey);
            // Null entries and addresses already present locally are not created, so an existing
            // local name is not overwritten here.
            if (entry == null || local.containsKey(lk)) continue;
            if (!dcAccount.mayBeValidAddr(lk)) continue;
            String name = entry.optString("name", "");
            int cid = AccountHolder.getRpc(context).createContact(dcAccount.getAccountId(), lk, name);
            created++;
            String avatar = entry.optString("avatar", "");
            // Unlike incrementalPull, an empty avatar is not passed on.
            if (cid > 0 && !TextUtils.isEmpty(avatar)) AvatarUpdater.restoreAvatar(context, dcAccount, cid, avatar);
        }

        // upload local contacts that differ from the server (only new ones once remote contacts were created)
        local = buildLocalContacts(dcAccount);
        HashMap<String, JSONObject> localOnly = new HashMap<>();
        for (Map.Entry<String, JSONObject> e : local.entrySet()) {
            if (remote.has(e.getKey()) && remote.isNull(e.getKey())) continue; // deletion marker → no upload

            if (getRejected(context, dcAccount).contains(e.getKey())) continue; // server does not accept it
            if (getTransient(context, dcAccount).contains(e.getKey())) continue; // transient — never upload
            JSONObject remoteEntry = remote.optJSONObject(e.getKey());
            if (remoteEntry != null && sameContactEntry(remoteEntry, e.getValue()))
                continue; // identical
            // Example: the server has an address with name X and the local contact says Y. If
            // nothing was created, Y is uploaded; if any contact was created, the address is left
            // alone and the server value stays.
            if (remoteEntry == null || created == 0) {
                localOnly.put(e.getKey(), e.getValue());
                // Requests are batched at 500 entries; with 1,200 entries two full batches go out
                // in the loop and the last 200 after it.
                if (localOnly.size() >= 500) {
                    // A failed batch ends the run without setting init, so batches already sent
                    // are sent again next time.
                    if (postContacts(context, dcAccount, localOnly, 0) == null) return;
                    added += localOnly.size();
                    localOnly.clear();
                }
            }
        }
        if (!localOnly.isEmpty()) {
            if (postContacts(context, dcAccount, localOnly, 0) == null) return;
            added += localOnly.size();
        }

        // final snapshot: current local contacts plus remote entries not present locally
        local = buildLocalContacts(dcAccount);
        // Local values win in the snapshot; remote entries fill in only addresses without a local
        // contact, such as those skipped as invalid above.
        for (Iterator<String> it = remote.keys(); it.hasNext(); ) {
            String rawKey = it.next();
            JSONObject remoteEntry = remote.optJSONObject(rawKey);
            String lk = rawKey.trim().toLowerCase(Locale.ROOT);
            if (remoteEntry == null || local.containsKey(lk)) continue;
            local.keySet().removeAll(getRejected(context, dcAccount)); // rejected addresses stay out of the snapshot
            JSONObject remoteNorm = new JSONObject();
            remoteNorm.put("name", truncate(64, remoteEntry.optString("name", "")));
            remoteNorm.put("avatar", truncate(200, remoteEntry.optString("avatar", "")));
            local.put(lk, remoteNorm);
        }
        saveSnapshot(context, dcAccount, local);
        // since is the time taken before the first request, so the next incremental pull overlaps
        // this run.
        prefs(context).edit().putBoolean("init_" + accountKey(dcAccount), true).putLong("since_" + accountKey(dcAccount), pulledAt).apply();
        pulledAccounts.add(accountKey(dcAccount)); // server has just been pulled completely
        Log.i("AAMailContactListSync", "first contact sync acc=" + dcAccount.getAccountId() + ", server=" + remote.length() + ", created=" + created + ", uploaded=" + added + ", reason=" + reason);
    }

    /**
     * Sends local entries that differ from the snapshot plus deletion markers for user-deleted
     * addresses, then rebuilds the snapshot. since is sent but never advanced here. A failed part
     * returns early, keeping the snapshot and the user-deleted set, so the same diff is built
     * again next time.
     */
    public static void uploadDiff(Context context, DcContext dcAccount, String reason) throws JSONException {
        HashMap<String, JSONObject> local = buildLocalContacts(dcAccount);
        local.keySet().removeAll(getRejected(context, dcAccount));    // server does not accept → stays local-only
        local.keySet().removeAll(getTransient(context, dcAccount));   // transient → stays local-only, never uploaded
        HashMap<String, JSONObject> snapshot = getSnapshot(context, dcAccount);
        HashMap<String, Object> diff = new HashMap<>();
        for (Map.Entry<String, JSONObject> e : local.entrySet()) {
            JSONObject prev = snapshot.get(e.getKey());
            // New addresses and changed names or avatar tags are both sent as full entries.
            if (prev == null || !sameContactEntry(prev, e.getValue()))
                diff.put(e.getKey(), e.getValue());
        }
        // deletion markers: in the snapshot, gone locally, and deleted by the user
        Set<String> userDeleted = getUserDeleted(context, dcAccount);
        for (String oldKey : snapshot.keySet()) {
            // A contact that disappeared locally without being recorded by deleteContactEverywhere
            // is not deleted on the server; its snapshot entry is kept after a successful upload.
            if (!local.containsKey(oldKey) && userDeleted.contains(oldKey))
                diff.put(oldKey, JSONObject.NULL);
        }
        if (diff.isEmpty()) {
            // With nothing to send, the user-deleted set is still cleared, dropping addresses that
            // were never in the snapshot or still exist locally.
            saveUserDeleted(context, dcAccount, new HashSet<String>());
            return;
        }

        List<String> keys = new ArrayList<>(diff.keySet());
        // Example: 1,050 keys go out as parts of 500, 500 and 50; a failure in a later part leaves
        // earlier parts sent but the snapshot unchanged.
        for (int i = 0; i < keys.size(); i += 500) {
            HashMap<String, Object> part = new HashMap<>();
            for (String k : keys.subList(i, Math.min(keys.size(), i + 500))) part.put(k, diff.get(k));
            // since is read again for each part and sent only when positive.
            if (postContacts(context, dcAccount, part, prefs(context).getLong("since_" + accountKey(dcAccount), 0)) == null) {
                return;
            }
        }
        // success
        local = new HashMap<>(local);
        for (String oldKey : snapshot.keySet()) {
            if (!local.containsKey(oldKey) && !userDeleted.contains(oldKey))
                local.put(oldKey, snapshot.get(oldKey)); // not deleted by the user → keep the snapshot entry
        }
        // postContacts may have recorded new rejected addresses during these uploads, so the set
        // is read again.
        local.keySet().removeAll(getRejected(context, dcAccount)); // never re-include rejected entries
        saveSnapshot(context, dcAccount, local);
        saveUserDeleted(context, dcAccount, new HashSet<String>());
        int markers = 0;
        // Markers are found by identity with JSONObject.NULL, the only value used for them in
        // diff.
        for (Object v : diff.values()) if (v == JSONObject.NULL) markers++;
        Log.i("AAMailContactListSync", "contact diff uploaded acc=" + dcAccount.getAccountId() + ", changed=" + (diff.size() - markers) + ", deleted=" + markers + ", reason=" + reason);
    }

    /**
     * Records the address as user-deleted before deleting, so the next uploadDiff sends a deletion
     * marker. The record goes to the account resolved by the same id from the application context;
     * it is skipped when that account is missing or not ok, and the local delete still happens.
     * Returns the result for contactId only; other contacts with the same address are deleted
     * without checking results.
     */
    public static boolean deleteContactEverywhere(int contactId, Context context, DcContext dcContext) {
        String addr = dcContext.getContact(contactId).getAddr();
        if (context != null && !TextUtils.isEmpty(addr)) {
            @Nullable DcAccounts accounts = AccountHolder.getAccounts(context.getApplicationContext());
            @Nullable DcContext dcAccount = accounts == null ? null : accounts.getAccount(dcContext.getAccountId());
            if (dcAccount != null && dcAccount.isOk()) {
                HashSet<String> userDeleted = getUserDeleted(context, dcAccount);
                userDeleted.add(addr.trim().toLowerCase(Locale.ROOT));
                saveUserDeleted(context, dcAccount, userDeleted);
            }
        }
        boolean ok = dcContext.deleteContact(contactId);
        if (!TextUtils.isEmpty(addr)) {
            // delete every other contact with the same address
            for (int extra : findContactIds(dcContext, addr.trim().toLowerCase(Locale.ROOT))) {
                if (extra != contactId) dcContext.deleteContact(extra);
            }
        }
        return ok;
    }

    /**
     * Sends one /contacts request: with set null it only reads, otherwise set entries are written,
     * JSONObject.NULL values meaning deletion. Returns the response's contacts object, an empty
     * object if absent, or null on missing credentials or any error response; callers treat null
     * as stop. On success it clears backoff, replaces purgedAddrs, records rejected addresses and
     * deletes their contacts and chats.
     */
    @Nullable
    public static JSONObject postContacts(Context context, DcContext dcAccount, @Nullable HashMap<String, ?> set, long since) throws JSONException {
        JSONObject body = AaMailProfileSync.buildAaMailCredentials(context, dcAccount);
        if (body == null) return null;
        if (set != null) {
            JSONObject setObj = new JSONObject();
            // Values are JSONObjects or JSONObject.NULL and are put as they are.
            for (Map.Entry<String, ?> e : set.entrySet()) setObj.put(e.getKey(), e.getValue());
            body.put("set", setObj);
        }
        // Zero or negative sends no since key, so the server answers with its full list.
        if (since > 0) body.put("since", since);
        RpcResponse response = ApiClient.call("/contacts", body);
        SharedPreferences prefs = prefs(context);
        if (response.error != 0) {
            if (response.status == 429 || "RATE_LIMITED".equals(response.code)) {
                // Backoff doubles from the last stored value and is clamped to 1 to 30 minutes.
                // Example: no stored value gives 0, raised to 60,000 ms; then 120,000, 240,000,
                // 480,000 and 960,000, after which 1,920,000 is capped to 1,800,000.
                long backoffMs = Math.min(30 * 60_000L, Math.max(60_000L, prefs.getLong("backoff_ms_" + accountKey(dcAccount), 0) * 2));
                prefs.edit().putLong("backoff_ms_" + accountKey(dcAccount), backoffMs).putLong("backoff_until_" + accountKey(dcAccount), System.currentTimeMillis() + backoffMs).apply();
                // retry once the backoff has passed
                int accountId = dcAccount.getAccountId();
                // The extra second makes the retried sync start after backoff_until has passed, so
                // syncAccount's check does not skip it.
                mainHandler.postDelayed(new DeferredSyncTask(context, accountId, 13), backoffMs + 1000);
            }
            // Errors other than rate limiting only log; no retry is scheduled for them.
            Log.w("AAMailContactListSync", (set == null ? "read" : "write") + " failed status=" + response.status + ", code=" + response.code);
            return null;
        }
        // On success the backoff is reset. "since" (in seconds) is moved by the pulls, once they
        // have applied the returned changes.
        prefs.edit().remove("backoff_ms_" + accountKey(dcAccount)).remove("backoff_until_" + accountKey(dcAccount)).apply();
        // addresses purged on the server; set for this call and read by incrementalPull
        JSONArray purged = response.body.optJSONArray("purged");
        Set<String> purgedSet = new HashSet<>();
        if (purged != null) {
            // Entries are trimmed and lower-cased to match snapshot keys.
            for (int q = 0; q < purged.length(); q++) purgedSet.add(purged.optString(q, "").trim().toLowerCase(Locale.ROOT));
        }
        // Replaced on every successful call, even with an empty set, so incrementalPull sees only
        // purges from the request it just made.
        purgedAddrs.set(purgedSet);
        JSONArray rejected = response.body.optJSONArray("rejected");
        if (rejected != null && rejected.length() > 0) {
            // Rejected addresses only accumulate; no method here removes entries from this set.
            Set<String> rejectedSet = getRejected(context, dcAccount);
            int rejectedCount = 0;
            for (int i = 0; i < rejected.length(); i++) {
                String addr = rejected.optString(i, "").trim().toLowerCase(Locale.ROOT);
                if (addr.isEmpty()) continue;
                rejectedSet.add(addr);
                // the server rejects this address → delete its contacts and chats locally
                for (int cid : findContactIds(dcAccount, addr)) {
                    int chatId = dcAccount.getChatIdByContactId(cid);
                    if (chatId > 0) dcAccount.deleteChat(chatId);
                    dcAccount.deleteContact(cid);
                }
                rejectedCount++;
            }
            prefs.edit().putStringSet("rejected_" + accountKey(dcAccount), rejectedSet).apply();
            Log.i("AAMailContactListSync", "server rejected " + rejectedCount + " address(es) acc=" + dcAccount.getAccountId());
        }
        JSONObject contacts = response.body.optJSONObject("contacts");
        // An empty object lets callers tell a successful reply without contacts from a failure.
        return contacts != null ? contacts : new JSONObject();
    }

    /**
     * The application context is kept because the task outlives the caller. Example: three busy
     * calls within 5 seconds leave a single task, due 15 seconds after the third.
     */
    public static void scheduleRetry(Context context, int accountId) {
        context = context.getApplicationContext();
        Integer key = accountId;
        Runnable old = pendingRetries.remove(key);
        if (old != null) mainHandler.removeCallbacks(old);
        Runnable retry = new DeferredSyncTask(context, accountId);
        pendingRetries.put(key, retry);
        mainHandler.postDelayed(retry, 15_000);
    }

    /**
     * Trims first, then cuts to max characters; null becomes empty. Example: truncate(3, " abcd ")
     * gives "abc".
     */
    public static String truncate(int max, @Nullable String s) {
        String v = s == null ? "" : s.trim();
        return v.length() > max ? v.substring(0, max) : v;
    }


    /** Stores the addresses deleted by the user. */
    public static void saveUserDeleted(Context context, DcContext dcAccount, HashSet<String> userDeletedSet) {
        // Stores a copy of the given set.
        prefs(context).edit().putStringSet("userdel_" + accountKey(dcAccount), new HashSet<>(userDeletedSet)).apply();
    }

    /**
     * Merges hits from list flags 0 and 4, keeping each id once and only ids above the special
     * range whose trimmed address equals key ignoring case. key itself is not trimmed here, so
     * callers pass it normalised.
     */
    public static ArrayList<Integer> findContactIds(DcContext dcContext, String key) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int flag : new int[]{0, 4}) {
            int[] list = dcContext.getContacts(flag, key);
            if (list == null) continue;
            for (int candidate : list) {
                if (candidate <= DcContact.DC_CONTACT_ID_LAST_SPECIAL || ids.contains(candidate)) continue;
                String addr = dcContext.getContact(candidate).getAddr();
                if (addr != null && addr.trim().equalsIgnoreCase(key)) ids.add(candidate);
            }
        }
        return ids;
    }

    public static void saveSnapshot(Context context, DcContext dcAccount, HashMap<String, JSONObject> snapshot) {
        // JSONObject(Map) keeps each value as a JSONObject, so getSnapshot can read it back with
        // getJSONObject.
        prefs(context).edit().putString("snap_" + accountKey(dcAccount), new JSONObject(snapshot).toString()).apply();
    }

    /**
     * Takes every non-special contact with an address. The name falls back to the auth name when
     * blank, the avatar value is the applied etag or else the avatar etag, and both are truncated
     * like remote values so entries compare equal.
     */
    public static HashMap<String, JSONObject> buildLocalContacts(DcContext dcContext) throws JSONException {
        HashMap<String, JSONObject> out = new HashMap<>();
        int listFlags = 0;
        int[] ids = dcContext.getContacts(listFlags, null);
        if (ids == null) return out;
        for (int cid : ids) {
            if (cid <= DcContact.DC_CONTACT_ID_LAST_SPECIAL) continue;
            DcContact contact = dcContext.getContact(cid);
            String addr = contact.getAddr();
            if (TextUtils.isEmpty(addr)) continue;
            String name = contact.getName();
            if (name == null || name.trim().isEmpty()) name = contact.getAuthName();
            String avatarTag = dcContext.getContactAvatarAppliedEtag(cid);
            if (TextUtils.isEmpty(avatarTag)) avatarTag = dcContext.getContactAvatarEtag(cid);
            JSONObject entry = new JSONObject();
            entry.put("name", truncate(64, name));
            entry.put("avatar", truncate(200, avatarTag));
            String lk = addr.trim().toLowerCase(Locale.ROOT);
            // with the plain listing flag a later row for the same address replaces the earlier one
            if (!out.containsKey(lk) || listFlags == 0) out.put(lk, entry);
        }
        return out;
    }


    /**
     * Compares only name and avatar; missing keys count as empty strings.
     */
    public static boolean sameContactEntry(JSONObject a, JSONObject b) {
        return a.optString("name", "").equals(b.optString("name", ""))
                && a.optString("avatar", "").equals(b.optString("avatar", ""));
    }

    /**
     * Looks only at list flag 0 and accepts a non-special contact whose trimmed address equals
     * addr ignoring case.
     */
    public static boolean hasContactForAddr(DcContext dcContext, String addr) {
        if (TextUtils.isEmpty(addr)) return false;
        int[] ids = dcContext.getContacts(0, addr.trim());
        if (ids == null) return false;
        for (int cid : ids) {
            DcContact contact = dcContext.getContact(cid);
            if (cid > DcContact.DC_CONTACT_ID_LAST_SPECIAL && contact.getAddr() != null && contact.getAddr().trim().equalsIgnoreCase(addr.trim())) {
                return true;
            }
        }
        return false;
    }

    // ---- per-account state ----------------------------------------------

    /** Account id plus the lower-cased configured address. */
    public static String accountKey(DcContext dcAccount) {
        // A new configured address gives a new key, so all stored state starts fresh for it.
        // Example: account 3 with no configured address gives "3_".
        String addr = dcAccount.getConfig("configured_addr");
        return dcAccount.getAccountId() + "_" + (addr == null ? "" : addr.trim().toLowerCase(Locale.ROOT));
    }

    public static HashSet<String> getRejected(Context context, DcContext dcAccount) {
        // A copy, so callers can change it without touching the stored set.
        return new HashSet<>(prefs(context).getStringSet("rejected_" + accountKey(dcAccount), new HashSet<String>()));
    }

    public static HashSet<String> getTransient(Context context, DcContext dcAccount) {
        return new HashSet<>(prefs(context).getStringSet("transient_" + accountKey(dcAccount), new HashSet<String>()));
    }

    public static HashMap<String, JSONObject> getSnapshot(Context context, DcContext dcAccount) {
        HashMap<String, JSONObject> out = new HashMap<>();
        try {
            // A missing or unparsable value gives an empty map, which makes uploadDiff treat every
            // local contact as new; an entry that is not an object stops reading and keeps those
            // read before it.
            String raw = prefs(context).getString("snap_" + accountKey(dcAccount), "{}");
            JSONObject json = new JSONObject(raw);
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, json.getJSONObject(k));
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** Contacts deleted by the user since the last upload. */
    public static HashSet<String> getUserDeleted(Context context, DcContext dcAccount) {
        return new HashSet<>(prefs(context).getStringSet("userdel_" + accountKey(dcAccount), new HashSet<String>()));
    }

    public static SharedPreferences prefs(Context context) {
        // One preferences file holds the state of every account; keys are told apart by the
        // accountKey suffix.
        return context.getSharedPreferences("aamail_contact_list_sync", Context.MODE_PRIVATE);
    }
}
