/*
 * Keeps an account's contact display names in step with notes stored on a server, keyed by
 * trimmed, lowercased address. syncRemarks drives the flow. It throttles per account, uploads
 * pending names, reads the server's notes and applies the non-empty ones locally, then uploads
 * names the server lacks. If that last upload fails, it queues those addresses as pending.
 * requestNotes makes every server call, loadContactNames, findContactIds and findContactName read
 * local contacts, and applyRemark writes them. Two static maps hold per-account last-sync times
 * and in-progress flags, and pending addresses persist in SharedPreferences under "pending_" plus
 * the account id.
 */
package app.ui;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import app.net.ApiClient;
import chat.delta.rpc.Rpc;

import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import accounts.AccountHolder;
import app.net.RpcResponse;

/**
 * Syncs contact names (remarks) with the server's contact notes.
 */
public abstract class ContactNotesSync {

	private static final String TAG = "AAMailContactNotesSync";
	private static final String PREFS = "aamail_contact_notes_sync";
	/**
	 * 6 × 3600 × 1000 = 21,600,000 ms, so six hours between unforced syncs.
	 */
	private static final long SYNC_INTERVAL_MS = 6L * 3600L * 1000L;
	/**
	 * Caps how many local-only names one sync uploads.
	 */
	private static final int MAX_NOTES = 500;
	/**
	 * limitRemark applies this as a character count on the trimmed text.
	 */
	private static final int MAX_NOTE_BYTES = 64;

	/**
	 * Elapsed-realtime stamp of the last started sync per account id.
	 */
	public static final ConcurrentHashMap<Integer, Long> lastSyncTimes = new ConcurrentHashMap<>();
	/**
	 * Per-account in-progress flag, so two syncs for one account never overlap.
	 */
	public static final ConcurrentHashMap<Integer, Boolean> syncingAccounts = new ConcurrentHashMap<>();

	public static void syncRemarks(Context context, DcContext dcContext, boolean force, String reason) {
		int accountId = dcContext.getAccountId();
		long now = SystemClock.elapsedRealtime();
		Long last = lastSyncTimes.get(accountId);
		// A forced call skips this throttle. So does the first call since process start, because
		// the map is then empty.
		if (!force && last != null && now - last < SYNC_INTERVAL_MS) {
			return;
		}
		// With nothing pending and a recent "notes" sync reported, there is nothing local to push,
		// so the call returns early.
		if (!force && loadPending(context, accountId).isEmpty() && AaMailProfileSync.isRecentlySynced(accountId, context, "notes")) {
			return;
		}
		// putIfAbsent claims the account atomically. A second caller sees the existing flag and
		// returns without running.
		if (syncingAccounts.putIfAbsent(accountId, Boolean.TRUE) != null) {
			return;
		}
		try {
			// The stamp is written before the credential check, so a run that stops for lack of
			// credentials still waits six hours unless forced.
			lastSyncTimes.put(accountId, now);
			if (AaMailProfileSync.buildAaMailCredentials(context, dcContext) == null) {
				return;
			}
			// Pending local renames go up before remote notes are read. Otherwise applyRemark
			// could overwrite them with older server values.
			HashSet<String> pending = loadPending(context, accountId);
			if (!pending.isEmpty()) {
				HashMap<String, String> changed = new HashMap<>();
				for (String addr : pending) {
					// Each pending address sends its current local name. An address with no named
					// contact sends "".
					changed.put(addr, limitRemark(findContactName(dcContext, addr)));
				}
				HashMap<String, String> response = requestNotes(context, dcContext, changed);
				if (response == null) {
					Log.w(TAG, "pending remarks upload failed, acc=" + accountId);
					// When this upload fails, the sync stops before reading remote notes and the
					// pending set is kept for the next run.
					return;
				}
				clearPending(context, accountId);
			}

			HashMap<String, String> remote = requestNotes(context, dcContext, null);
			if (remote == null) {
				return;
			}
			int applied = 0;
			for (Map.Entry<String, String> entry : remote.entrySet()) {
				// Blank server notes are skipped, so they never clear a local name.
				if (TextUtils.isEmpty(entry.getValue())) {
					continue;
				}
				applied += applyRemark(context, dcContext, entry.getKey(), entry.getValue());
			}

			HashMap<String, String> localOnly = new HashMap<>();
			// Both maps use trimmed, lowercased addresses, so containsKey compares like with like.
			for (Map.Entry<String, String> entry : loadContactNames(dcContext).entrySet()) {
				// Past MAX_NOTES entries, further local-only names wait for a later sync.
				if (!remote.containsKey(entry.getKey()) && localOnly.size() < MAX_NOTES) {
					localOnly.put(entry.getKey(), limitRemark(entry.getValue()));
				}
			}
			if (!localOnly.isEmpty()) {
				HashMap<String, String> response = requestNotes(context, dcContext, localOnly);
				if (response == null) {
					// A failed upload becomes pending entries, and the next sync re-reads each
					// name and retries.
					for (String addr : localOnly.keySet()) {
						addPendingContact(accountId, context, addr);
					}
				}
			}
			Log.i(TAG, "remarks synced, acc=" + accountId + ", server=" + remote.size()
					+ ", applied=" + applied + ", uploaded=" + localOnly.size()
					+ ", reason=" + reason);
		} catch (Exception e) {
			Log.w(TAG, "remark sync failed: " + e.getClass().getSimpleName());
		} finally {
			// Releasing in finally frees the account even after an early return or an exception.
			syncingAccounts.remove(accountId);
		}
	}

	/**
	 * Synchronized so concurrent adds don't lose each other in the read-modify-write of the stored
	 * set.
	 */
	public static synchronized void addPendingContact(int accountId, Context context, String addr) {
		// loadPending returns a copy, so the preference set itself is never edited in place.
		HashSet<String> pending = loadPending(context, accountId);
		pending.add(addr);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit().putStringSet("pending_" + accountId, pending).apply();
	}

	public static synchronized void clearPending(Context context, int accountId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.edit().remove("pending_" + accountId).apply();
	}

	public static synchronized HashSet<String> loadPending(Context context, int accountId) {
		// Missing key yields an empty set; the result is always a fresh mutable copy.
		return new HashSet<>(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
				.getStringSet("pending_" + accountId, new HashSet<>()));
	}

	/**
	 * With setNotes null this only reads; otherwise the map is sent as a "set" object. The return
	 * is null on missing credentials, a JSON failure or a nonzero response error. Otherwise it
	 * holds the server's "notes", which may be empty.
	 */
	public static HashMap<String, String> requestNotes(Context context, DcContext dcContext,
			HashMap<String, String> setNotes) {
		JSONObject token = AaMailProfileSync.buildAaMailCredentials(context, dcContext);
		if (token == null) {
			return null;
		}
		if (setNotes != null) {
			try {
				token.put("set", new JSONObject((Map<?, ?>) setNotes));
			} catch (Exception e) {
				return null;
			}
		}
		RpcResponse response = ApiClient.call("/contact-notes", token);
		if (response.error != 0) {
			Log.w(TAG, (setNotes == null ? "read" : "write") + " failed status=" + response.status
					+ ", code=" + response.code);
			return null;
		}
		HashMap<String, String> result = new HashMap<>();
		JSONObject payload = response.body.optJSONObject("notes");
		if (payload != null) {
			Iterator<String> keys = payload.keys();
			while (keys.hasNext()) {
				String addr = keys.next();
				// Keys are normalized to trimmed lowercase and values are trimmed. A missing value
				// becomes "".
				result.put(addr.trim().toLowerCase(Locale.ROOT), payload.optString(addr, "").trim());
			}
		}
		return result;
	}

	/**
	 * Returns lowercased address → trimmed name for contacts with both a non-empty address and a
	 * non-blank name.
	 */
	public static HashMap<String, String> loadContactNames(DcContext dcContext) {
		HashMap<String, String> result = new HashMap<>();
		int[] listFlags = {0, 4};
		for (int flag : listFlags) {
			int[] ids = dcContext.getContacts(flag, null);
			if (ids == null) {
				continue;
			}
			for (int contactId : ids) {
				// skip the reserved low contact ids
				if (contactId <= 9) {
					continue;
				}
				DcContact contact = dcContext.getContact(contactId);
				String name = contact.getName();
				String addr = contact.getAddr();
				if (!TextUtils.isEmpty(addr) && name != null && !name.trim().isEmpty()) {
					String key = addr.trim().toLowerCase(Locale.ROOT);
					// When an address occurs twice, the first name seen wins, flag 0 list before
					// flag 4.
					if (!result.containsKey(key)) {
						result.put(key, name.trim());
					}
				}
			}
		}
		return result;
	}

	/**
	 * The first matching contact with a non-blank name wins. "" means none was found.
	 */
	public static String findContactName(DcContext dcContext, String addr) {
		for (int contactId : findContactIds(dcContext, addr)) {
			String name = dcContext.getContact(contactId).getName();
			if (name != null && !name.trim().isEmpty()) {
				return name.trim();
			}
		}
		return "";
	}

	/**
	 * Returns how many contacts were created or renamed. On an exception it logs and returns the
	 * count reached so far.
	 */
	public static int applyRemark(Context context, DcContext dcContext, String addr, String remark) {
		ArrayList<Integer> ids = findContactIds(dcContext, addr);
		Rpc rpc = AccountHolder.getRpc(context);
		int changed = 0;
		try {
			// With no exact match, a contact is created only when mayBeValidAddr accepts the
			// address. It gets the remark as its name.
			if (ids.isEmpty()) {
				if (dcContext.mayBeValidAddr(addr)) {
					rpc.createContact(dcContext.getAccountId(), addr, remark);
					changed++;
				}
			} else {
				for (int id : ids) {
					String current = dcContext.getContact(id).getName();
					// The comparison is on the trimmed current name, so a rename happens only on a
					// real difference. For example, "Ann " against remark "Ann" changes nothing.
					if (!remark.equals(current == null ? "" : current.trim())) {
						rpc.changeContactName(dcContext.getAccountId(), id, remark);
						changed++;
					}
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "apply remark failed: " + e.getClass().getSimpleName());
		}
		return changed;
	}

	/**
	 * Returns ids whose trimmed address equals addr ignoring case, with no duplicates across the
	 * two lists.
	 */
	public static ArrayList<Integer> findContactIds(DcContext dcContext, String addr) {
		ArrayList<Integer> exact = new ArrayList<>();
		int[] listFlags = {0, 4};
		for (int listFlag : listFlags) {
			int[] ids = dcContext.getContacts(listFlag, addr);
			if (ids == null) {
				continue;
			}
			for (int id : ids) {
				// skip the reserved low contact ids
				if (id <= 9 || exact.contains(id)) {
					continue;
				}
				String contactAddr = dcContext.getContact(id).getAddr();
				// The query result may include looser matches, so each address is rechecked for
				// exact equality.
				if (contactAddr != null && contactAddr.trim().equalsIgnoreCase(addr)) {
					exact.add(id);
				}
			}
		}
		return exact;
	}

	public static String limitRemark(String value) {
		String trimmed = value == null ? "" : value.trim();
		// Example: a 70-character trimmed name keeps its first 64 characters; null gives "".
		return trimmed.length() <= MAX_NOTE_BYTES ? trimmed : trimmed.substring(0, MAX_NOTE_BYTES);
	}
}
