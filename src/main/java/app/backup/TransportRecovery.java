/*
 * Restores mail transports for accounts whose core configuration lost them, and logs per-account
 * diagnostics. recoverMissingTransports walks every account and hands each healthy one to
 * recoverMissingTransport. That method gathers address, user, password and server from the core
 * config, the first stored transport entry, a locally saved transport and a preferred-address
 * preference, then decides whether the transport is broken and re-adds a merged one over RPC.
 * Attempts are throttled per account through a SharedPreferences timestamp. resetAccountFetchState
 * may zero uid_next in a database file found among candidates built by addDatabasePaths, trying
 * SQLCipher first and plain platform SQLite second.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import chat.delta.rpc.Rpc;
import chat.delta.rpc.RpcException;
import chat.delta.rpc.types.EnteredCertificateChecks;
import chat.delta.rpc.types.EnteredLoginParam;
import chat.delta.rpc.types.Socket;
import chat.delta.rpc.types.TransportListEntry;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcChat;
import com.b44t.messenger.DcChatlist;
import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.thoughtcrime.securesms.ApplicationContext;
import org.thoughtcrime.securesms.crypto.DatabaseKeys;

import logging.LogFormatter;
import accounts.AccountHolder;

/**
 * Static helpers only; the class holds no instance state, so every member is reached through the
 * class name.
 */
public abstract class TransportRecovery {
    public static final int NO_ACCOUNT_ID = 0;

    /**
     * Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000, the minimum gap between
     * two recovery attempts for one account.
     */
    private static final long RECOVERY_RETRY_INTERVAL_MS = 7 * 24L * 60 * 60 * 1000;

    /**
     * Adds database file guesses for one path to an ordered set, whose insertion order later
     * decides which file is tried first and which drops duplicates. A null or blank path adds
     * nothing.
     */
    public static void addDatabasePaths(LinkedHashSet<String> candidates, String rawPath) {
        if (rawPath == null) return;
        String normalized = rawPath.trim();
        if (normalized.isEmpty()) return;

        File pathFile = new File(normalized);
        // Three shapes: a blob directory maps to its sibling database by dropping the suffix, a
        // .db path is kept, and anything else is treated as a directory holding dc.db. Example:
        // "/x/acct-blobs" adds "/x/acct"; "/x/dir" adds "/x/dir/dc.db".
        if (normalized.endsWith("-blobs")) {
            candidates.add(normalized.substring(0, normalized.length() - "-blobs".length()));
        } else if (normalized.endsWith(".db")) {
            candidates.add(normalized);
        } else {
            candidates.add(new File(pathFile, "dc.db").getAbsolutePath());
        }

        // Also adds the same path under the other storage prefix, but mirrors the trimmed input
        // itself rather than the derived name, so "/storage/emulated/0/a-blobs" yields
        // "/storage/emulated/0/a" and "/data/media/0/a-blobs".
        if (normalized.startsWith("/data/media/0/")) {
            candidates.add(normalized.replaceFirst("^/data/media/0/", "/storage/emulated/0/"));
        } else if (normalized.startsWith("/storage/emulated/0/")) {
            candidates.add(normalized.replaceFirst("^/storage/emulated/0/", "/data/media/0/"));
        }
    }

    public static synchronized void flushLock() {
    }

    /**
     * Entry point for all accounts; returns silently when the core accounts object, the RPC handle
     * or the account list is unavailable.
     */
    public static void recoverMissingTransports(final Context context) {
        final Context appContext = context.getApplicationContext();
        ApplicationContext.ensureInitialized();
        final DcAccounts dcAccounts = ApplicationContext.dcAccounts;
        if (dcAccounts == null) return;

        final Rpc rpc = AccountHolder.getRpc(appContext);
        if (rpc == null) return;

        int[] accountIds = dcAccounts.getAll();
        if (accountIds == null) return;

        int recoveredCount = 0;
        // Each account is handled on its own; an account that is not ok or fails recovery does not
        // stop the loop, and only accounts that return true are counted.
        for (int accountId : accountIds) {
            final DcContext dcContext = dcAccounts.getAccount(accountId);
            if (dcContext == null || !dcContext.isOk()) {
                // The flag appended here is false on every line logged, since this branch is
                // reached only when the context is null or not ok.
                MailUtils.appendDebugLog(appContext,
                        "aa_runtime_debug.txt",
                        LogFormatter.formatAccountLine(
                                accountId,
                                "Skipping transport recovery for account ",
                                " because isOk=")
                                .append(dcContext != null && dcContext.isOk())
                                .toString());
                continue;
            }
            if (recoverMissingTransport(appContext, rpc, dcContext, accountId)) {
                recoveredCount++;
            }
        }

        // Nothing is logged when no account was restored.
        if (recoveredCount > 0) {
            Log.i("l", "Recovered missing transport(s) for " + recoveredCount + " account(s).");
            MailUtils.appendDebugLog(appContext,
                    "aa_runtime_debug.txt",
                    "Recovered missing transport(s) for " + recoveredCount + " account(s).");
        }
    }

    /**
     * Returns true only when the core reports the account configured after the recovery steps. A
     * failure while inspecting the configured state or the transport list returns false before any
     * credentials, flags or timestamp are written.
     */
    public static boolean recoverMissingTransport(Context context,
                                                  Rpc rpc,
                                                  DcContext dcContext,
                                                  int accountId) {
        if (rpc == null) return false;

        boolean rpcConfigured;
        try {
            // A null answer counts as not configured.
            rpcConfigured = Boolean.TRUE.equals(rpc.isConfigured(accountId));
        } catch (RpcException e) {
            Log.w("l", "Failed to inspect transport configuration for account " + accountId + ".", e);
            MailUtils.appendDebugLog(context,
                    "aa_runtime_debug.txt",
                    LogFormatter.formatAccountLine(
                            accountId,
                            "Failed to inspect transport configuration for account ",
                            ": ")
                            .append(e.getMessage())
                            .toString());
            return false;
        }
        List<TransportListEntry> transportEntries;
        try {
            transportEntries = MailUtils.listTransportEntries(rpc, accountId);
        } catch (RpcException e) {
            Log.w("l", "Failed to inspect stored transports for account " + accountId + ".", e);
            // As with the configured state, a failed listing leaves the account alone.
            return false;
        }
        // Only the first entry with a non-null param is used; later transports play no part in the
        // broken check or the merge.
        EnteredLoginParam storedTransport = null;
        if (transportEntries != null) {
            for (TransportListEntry entry : transportEntries) {
                if (entry != null && entry.param != null) {
                    storedTransport = entry.param;
                    break;
                }
            }
        }
        boolean hasStoredTransport = storedTransport != null;
        // The preferred address only applies to the account it was saved for.
        SharedPreferences preferredAccountPrefs = context.getApplicationContext()
                .getSharedPreferences("aa_preferred_account", Context.MODE_PRIVATE);
        String preferredAddress;
        // The preferred address is used only when it was saved under this account's id; an empty
        // saved address is treated as absent.
        if (preferredAccountPrefs.getInt("account_id", 0) != accountId) {
            preferredAddress = null;
        } else {
            String savedAddress = preferredAccountPrefs.getString("address", null);
            preferredAddress = TextUtils.isEmpty(savedAddress) ? null : savedAddress;
        }
        // Address precedence: configured core values, then entered core values, then the stored
        // transport, then the preferred address. firstNonEmpty skips null and "" but not
        // whitespace.
        String addr = firstNonEmpty(
                dcContext.getConfig("configured_addr"),
                dcContext.getConfig("configured_mail_user"),
                dcContext.getConfig("addr"),
                dcContext.getConfig("mail_user"),
                storedTransport != null ? storedTransport.addr : null,
                storedTransport != null ? storedTransport.imapUser : null,
                storedTransport != null ? storedTransport.smtpUser : null,
                preferredAddress);
        // The saved copy is looked up with the address just resolved, so it cannot supply addr
        // itself, only the user, password and server below.
        EnteredLoginParam savedTransport = SavedTransports.load(accountId, context, addr);
        // The mail user falls back to the address, so it is non-empty whenever addr is.
        String mailUser = firstNonEmpty(
                dcContext.getConfig("configured_mail_user"),
                dcContext.getConfig("mail_user"),
                storedTransport != null ? storedTransport.imapUser : null,
                storedTransport != null ? storedTransport.smtpUser : null,
                savedTransport != null ? savedTransport.imapUser : null,
                savedTransport != null ? savedTransport.smtpUser : null,
                addr);
        // No further fallback here; an empty result marks the transport as broken below and makes
        // mergeLoginParams return null.
        String password = firstNonEmpty(
                dcContext.getConfig("configured_mail_pw"),
                dcContext.getConfig("mail_pw"),
                storedTransport != null ? storedTransport.password : null,
                storedTransport != null ? storedTransport.smtpPassword : null,
                savedTransport != null ? savedTransport.password : null,
                savedTransport != null ? savedTransport.smtpPassword : null);
        String baseMailServer = firstNonEmpty(
                dcContext.getConfig("configured_mail_server"),
                dcContext.getConfig("mail_server"),
                dcContext.getConfig("configured_send_server"),
                dcContext.getConfig("send_server"),
                storedTransport != null ? storedTransport.imapServer : null,
                storedTransport != null ? storedTransport.smtpServer : null,
                savedTransport != null ? savedTransport.imapServer : null,
                savedTransport != null ? savedTransport.smtpServer : null);
        // When MailUtils.isAAMailAddress accepts the address and server, a fixed host name
        // replaces the server that was found; otherwise the found server, possibly null, is kept.
        String mailServer = MailUtils.isAAMailAddress(addr, baseMailServer) ? "mail.provider.example" : baseMailServer;

        // Operator precedence groups the three && terms into one clause, so broken means: no
        // stored transport, or an incomplete one, or a password exists somewhere while the stored
        // transport has neither IMAP nor SMTP password, or no password exists at all.
        // storedTransport is dereferenced only after the null test has failed, thanks to
        // short-circuiting.
        boolean transportBroken = storedTransport == null
                || isTransportIncomplete(dcContext, storedTransport, savedTransport)
                || !TextUtils.isEmpty(password) && TextUtils.isEmpty(storedTransport.password)
                                                && TextUtils.isEmpty(storedTransport.smtpPassword)
                || TextUtils.isEmpty(password);
        // Recovery is wanted when the core says not configured even if the transport looks whole,
        // or when the transport looks broken even if the core says configured.
        boolean shouldRecover = !rpcConfigured || transportBroken;
        if (!shouldRecover) return false;

        // Each clause of the broken check is recomputed separately so the log shows which one
        // fired; isTransportIncomplete runs a second time here.
        Log.i("l",
                "Transport recovery candidate account " + accountId
                + ": rpcConfigured=" + rpcConfigured
                + ", noStoredTransport=" + (storedTransport == null)
                + ", missingImapFields=" + (storedTransport != null && isTransportIncomplete(dcContext, storedTransport, savedTransport))
                + ", storedMissingPassword=" + (storedTransport != null
                                                && !TextUtils.isEmpty(password)
                                                && TextUtils.isEmpty(storedTransport.password)
                                                && TextUtils.isEmpty(storedTransport.smtpPassword))
                + ", noPasswordAnywhere=" + TextUtils.isEmpty(password)
                + ", firstTransportAddr=" + (storedTransport != null ? storedTransport.addr : null));

        SharedPreferences prefs = context.getSharedPreferences("aamail_transport_recovery", Context.MODE_PRIVATE);
        // Zero means never tried. Example: an attempt three days ago gives a difference of about
        // 259,200,000 ms, below the interval, so the account is skipped until seven days have
        // passed.
        long lastAttempted = prefs.getLong("try_" + accountId, 0);
        if (lastAttempted > 0 && System.currentTimeMillis() - lastAttempted < RECOVERY_RETRY_INTERVAL_MS) {
            Log.i("l", "Skipping transport recovery for account " + accountId + ": tried recently.");
            return false;
        }

        // With neither an address nor a stored transport there is nothing to rebuild from. An
        // empty address with a stored transport still proceeds, though mergeLoginParams then
        // returns null.
        if (TextUtils.isEmpty(addr) && !hasStoredTransport) {
            MailUtils.appendDebugLog(context,
                    "aa_runtime_debug.txt",
                    "Skipping transport recovery for account " + accountId
                    + " because legacy credentials are incomplete: addr=" + addr
                    + ", hasPassword=" + !TextUtils.isEmpty(password)
                    + ", hasStoredTransport=" + hasStoredTransport);
            return false;
        }

        // Keypair preconfiguration is best effort: an empty name skips it, and any Throwable is
        // only logged, so the credential steps still run.
        String keyName = KeyPairNames.keyPairName(accountId, addr);
        if (!TextUtils.isEmpty(keyName)) {
            try {
                boolean preconfigured = dcContext.preconfigureKeypair(keyName);
                MailUtils.appendDebugLog(context,
                        "aa_runtime_debug.txt",
                        "Transport recovery preconfigureKeypair account " + accountId + " result=" + preconfigured);
            } catch (Throwable t) {
                Log.w("l", "Failed to preconfigure keypair during transport recovery for account " + accountId + ".", t);
                MailUtils.appendDebugLog(context,
                        "aa_runtime_debug.txt",
                        LogFormatter.formatAccountLine(
                                accountId,
                                "Transport recovery preconfigureKeypair failed for account ",
                                ": ")
                                .append(t.getMessage())
                                .toString());
            }
        }
        // Credentials and chatmail flags are applied before the RPC calls, so they stay in place
        // even if the transport update then fails.
        AccountHolder.applyCredentials(dcContext, addr, mailUser);
        MailUtils.applyChatmailFlags(dcContext, addr, mailServer);
        // The attempt time is stored before the RPC calls, so it is written whether or not they
        // succeed.
        prefs.edit().putLong(LogFormatter.formatAccountKey(accountId, "try_"), System.currentTimeMillis()).apply();

        try {
            // Re-add the full transport (server, user, passwords) to restore the missing one.
            EnteredLoginParam merged = mergeLoginParams(addr, mailUser, mailServer, password, storedTransport, savedTransport);
            // A null merge, from an empty address or password, skips the update but still logs and
            // checks the configured state, so an account the core already reports as configured
            // can still return true.
            if (merged != null) {
                // MailUtils.defaultImapFolder gets the merged parameters before they are sent; the
                // same parameters are then saved locally, where SavedTransports.load can find them
                // on a later run.
                MailUtils.defaultImapFolder(merged, addr, merged.imapServer);
                rpc.addOrUpdateTransport(accountId, merged);
                SavedTransports.save(context, accountId, merged);
            }
            MailUtils.appendDebugLog(context,
                    "aa_runtime_debug.txt",
                    "Recovering missing transport for account " + accountId + ": addr=" + addr
                    + ", server=" + mailServer + ", hasStoredTransport=" + hasStoredTransport
                    + ", transportBroken=" + transportBroken
                    + ", hasSavedParam=" + (savedTransport != null)
                    + ", hasPassword=" + !TextUtils.isEmpty(password));
            // Success is judged by the core's configured state after the update, not by the update
            // call itself; on success the flags are reapplied, folder overrides cleared and fetch
            // state reset with database access disabled.
            if (Boolean.TRUE.equals(rpc.isConfigured(accountId))) {
                MailUtils.applyChatmailFlags(dcContext, addr, mailServer);
                MailUtils.clearFolderOverrides(dcContext, addr, mailServer);
                resetAccountFetchState(context, dcContext, accountId, false);
                return true;
            }
            MailUtils.appendDebugLog(context,
                    "aa_runtime_debug.txt",
                    "Transport recovery did not restore transports for account " + accountId + ".");
        } catch (RpcException e) {
            Log.w("l", "Failed to recover missing transport for account " + accountId + ".", e);
            MailUtils.appendDebugLog(context,
                    "aa_runtime_debug.txt",
                    LogFormatter.formatAccountLine(
                            accountId,
                            "Failed to recover missing transport for account ",
                            ": ")
                            .append(e.getMessage())
                            .toString());
        }
        // Reached when the core still reports not configured or an RPC call threw.
        return false;
    }

    /**
     * Always runs stabilizeFetchState, but opens database files only when
     * allowExternalBoundaryAccess is true and the account id is negative; recoverMissingTransport
     * passes false, so for it nothing past stabilizeFetchState runs.
     */
    public static void resetAccountFetchState(Context context,
                                              DcContext dcContext,
                                              int accountId,
                                              boolean allowExternalBoundaryAccess) {
        Context appContext = context.getApplicationContext();

        stabilizeFetchState(accountId, appContext, dcContext);

        if (allowExternalBoundaryAccess) {
            MailUtils.appendDebugLog(appContext,
                    "aa_runtime_debug.txt",
                    "Skipping Java-side uid_next reset for account " + accountId + " to avoid touching dc.db.");
            // Direct database access is only attempted for negative account ids.
            if (accountId < 0) {
                // Candidates are collected in priority order: database_dir lines from the core
                // info text, the database beside the blob directory, the blob directory itself,
                // then dc.db at the external storage root and under both fixed prefixes.
                LinkedHashSet<String> candidatePaths = new LinkedHashSet<>();
                String accountsInfo = dcContext.getInfo();
                if (accountsInfo != null) {
                    // Splitting on an optional carriage return before each newline handles both
                    // line endings; every database_dir line found adds its own candidates.
                    for (String line : accountsInfo.split("\\r?\\n")) {
                        if (!line.startsWith("database_dir=")) continue;
                        String dbDir = line.substring("database_dir=".length()).trim();
                        if (!dbDir.isEmpty()) addDatabasePaths(candidatePaths, dbDir);
                    }
                }
                String blobDir = dcContext.getBlobdir();
                if (blobDir != null && !blobDir.trim().isEmpty()) {
                    File blobFile = new File(blobDir);
                    File blobParent = blobFile.getParentFile();
                    if (blobParent != null) {
                        String fileName = blobFile.getName();
                        // A blob directory named "acct-blobs" points to "acct" in the same parent;
                        // any other name falls back to "dc.db" there.
                        String dbName = fileName.endsWith("-blobs")
                                ? fileName.substring(0, fileName.length() - "-blobs".length())
                                : "dc.db";
                        addDatabasePaths(candidatePaths, new File(blobParent, dbName).getAbsolutePath());
                    }
                    addDatabasePaths(candidatePaths, blobDir);
                }
                addDatabasePaths(candidatePaths, new File(Environment.getExternalStorageDirectory(), "dc.db").getAbsolutePath());
                addDatabasePaths(candidatePaths, "/storage/emulated/0/dc.db");
                addDatabasePaths(candidatePaths, "/data/media/0/dc.db");
                List<File> candidates = new ArrayList<>();
                for (String path : candidatePaths) {
                    candidates.add(new File(path));
                }

                if (candidates.isEmpty()) {
                    Log.w("l", "Cannot derive database path to zero uid_next for account " + accountId + ".");
                } else {
                    // The SQLCipher native libraries are loaded before any openDatabase call; the
                    // key is loaded once for the account and reused for every file.
                    net.sqlcipher.database.SQLiteDatabase.loadLibs(appContext);
                    String dbKey = DatabaseKeys.load(appContext, accountId).key;
                    for (File dbFile : candidates) {
                        // Paths that do not exist are skipped, so the extra guesses cost one file
                        // check each.
                        if (!dbFile.exists()) continue;

                        Integer updatedRows = null;
                        net.sqlcipher.database.SQLiteDatabase sqlCipherDb = null;
                        try {
                            sqlCipherDb = net.sqlcipher.database.SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(),
                                    dbKey,
                                    null,
                                    net.sqlcipher.database.SQLiteDatabase.OPEN_READWRITE,
                                    null,
                                    null);
                            // The reset helpers never return null, so a non-null result means the
                            // open and the query succeeded, even when the count was zero or -1.
                            updatedRows = resetUidNextSqlCipher(sqlCipherDb);
                        } catch (Exception e) {
                            Log.w("l", "SQLCipher uid_next reset failed at " + dbFile.getAbsolutePath(), e);
                        } finally {
                            if (sqlCipherDb != null) {
                                sqlCipherDb.close();
                            }
                        }

                        // The first file that opens and runs the reset ends the search; later
                        // candidates are left untouched.
                        if (updatedRows != null) {
                            Log.i("l", "Set uid_next=0 for account " + accountId + ", rows=" + updatedRows + ".");
                            break;
                        }

                        // Plain SQLite is tried on the same file only after SQLCipher failed on
                        // it; only SQLiteException is caught, so other exceptions propagate to the
                        // caller.
                        Integer platformRows = null;
                        SQLiteDatabase platformDb = null;
                        try {
                            // No key is passed here, so this open can work only on an unencrypted
                            // file.
                            platformDb = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                            platformRows = resetUidNextPlatform(platformDb);
                        } catch (SQLiteException e) {
                            Log.w("l", "Platform SQLite uid_next reset failed at " + dbFile.getAbsolutePath(), e);
                        } finally {
                            if (platformDb != null) {
                                platformDb.close();
                            }
                        }

                        if (platformRows != null) {
                            Log.i("l", "Set uid_next=0 for account " + accountId + ", rows=" + platformRows + ".");
                            break;
                        }
                    }
                }
            }
        }
        synchronized (TransportRecovery.class) {
        }
        flushLock();
    }

    /**
     * Resolves address and server from core config alone; accounts that are neither flagged
     * chatmail nor accepted by isAAMailAddress return at once, and the rest only get a debug line.
     * No state changes on either path.
     */
    public static void stabilizeFetchState(int accountId, Context context, DcContext dcContext) {
        String addr = firstNonEmpty(
                dcContext.getConfig("configured_addr"),
                dcContext.getConfig("configured_mail_user"),
                dcContext.getConfig("addr"),
                dcContext.getConfig("mail_user"));
        String mailServer = firstNonEmpty(
                dcContext.getConfig("configured_mail_server"),
                dcContext.getConfig("mail_server"),
                dcContext.getConfig("configured_send_server"),
                dcContext.getConfig("send_server"));
        if (dcContext.getConfigInt("is_chatmail") != 1 && !MailUtils.isAAMailAddress(addr, mailServer)) return;

        MailUtils.appendDebugLog(context,
                "aa_runtime_debug.txt",
                "Skipping Java-side fetch-state stabilization for account "
                + accountId + " to avoid opening dc.db outside core.");
    }

    /**
     * Returns the first argument that is neither null nor empty, or null when there is none,
     * including when no arguments are passed. Whitespace-only strings count as non-empty.
     */
    public static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) continue;
            return value;
        }
        return null;
    }

    /**
     * Same scan for any type; callers cast the result back, so every value passed in one call must
     * share the cast type or the cast throws.
     */
    public static Object firstNonNull(Object... values) {
        for (Object value : values) {
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Counts rows with a non-zero uid_next, zeroes them and returns the count. An empty cursor
     * gives -1, and both -1 and 0 skip the update; the long count is narrowed to int.
     */
    public static Integer resetUidNextPlatform(SQLiteDatabase database) {
        Cursor cursor = null;
        long count;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM imap_sync WHERE uid_next != 0", null);
            count = cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int rows = (int) count;
        if (rows > 0) {
            database.execSQL("UPDATE imap_sync SET uid_next=0 WHERE uid_next != 0");
        }
        return rows;
    }

    /**
     * Same steps as resetUidNextPlatform on a SQLCipher handle; the two SQL statements need to
     * stay the same in both.
     */
    public static Integer resetUidNextSqlCipher(net.sqlcipher.database.SQLiteDatabase database) {
        Cursor cursor = null;
        long count;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM imap_sync WHERE uid_next != 0", null);
            count = cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        int rows = (int) count;
        if (rows > 0) {
            database.execSQL("UPDATE imap_sync SET uid_next=0 WHERE uid_next != 0");
        }
        return rows;
    }

    /**
     * Builds a fresh parameter set where the first transport wins over the second and both win
     * over the supplied fallbacks. Returns null when the address or password is empty.
     */
    public static EnteredLoginParam mergeLoginParams(String addr,
                                                     String user,
                                                     String mailServer,
                                                     String password,
                                                     EnteredLoginParam first,
                                                     EnteredLoginParam second) {
        if (TextUtils.isEmpty(addr) || TextUtils.isEmpty(password)) return null;

        EnteredLoginParam merged = new EnteredLoginParam();
        merged.addr = addr;
        // The IMAP password always comes from the caller, while the SMTP password prefers the
        // transports' own value and falls back to it.
        merged.password = password;
        // Both user fields end with user and then addr, so they are never empty, because addr was
        // checked above.
        merged.imapUser = firstNonEmpty(first != null ? first.imapUser : null, second != null ? second.imapUser : null, user, addr);
        merged.smtpUser = firstNonEmpty(first != null ? first.smtpUser : null, second != null ? second.smtpUser : null, user, addr);
        merged.imapServer = firstNonEmpty(first != null ? first.imapServer : null, second != null ? second.imapServer : null, mailServer);
        merged.smtpServer = firstNonEmpty(first != null ? first.smtpServer : null, second != null ? second.smtpServer : null, mailServer);
        merged.smtpPassword = firstNonEmpty(first != null ? first.smtpPassword : null, second != null ? second.smtpPassword : null, password);
        // Folder, ports, security modes and certificate checks have no fallback and stay null when
        // neither transport sets them.
        merged.imapFolder = firstNonEmpty(first != null ? first.imapFolder : null, second != null ? second.imapFolder : null);
        merged.imapPort = (Integer) firstNonNull(first != null ? first.imapPort : null, second != null ? second.imapPort : null);
        merged.smtpPort = (Integer) firstNonNull(first != null ? first.smtpPort : null, second != null ? second.smtpPort : null);
        merged.imapSecurity = (Socket) firstNonNull(first != null ? first.imapSecurity : null, second != null ? second.imapSecurity : null);
        merged.smtpSecurity = (Socket) firstNonNull(first != null ? first.smtpSecurity : null, second != null ? second.smtpSecurity : null);
        merged.certificateChecks = (EnteredCertificateChecks) firstNonNull(first != null ? first.certificateChecks : null, second != null ? second.certificateChecks : null);
        return merged;
    }

    /**
     * storedTransport must not be null; it is dereferenced without a check.
     */
    public static boolean isTransportIncomplete(DcContext dcContext,
                                                EnteredLoginParam storedTransport,
                                                EnteredLoginParam savedTransport) {
        String addr = firstNonEmpty(
                storedTransport.addr,
                storedTransport.imapUser,
                storedTransport.smtpUser,
                savedTransport != null ? savedTransport.addr : null,
                savedTransport != null ? savedTransport.imapUser : null,
                savedTransport != null ? savedTransport.smtpUser : null,
                dcContext.getConfig("configured_addr"),
                dcContext.getConfig("configured_mail_user"));
        String imapUser = firstNonEmpty(
                storedTransport.imapUser,
                storedTransport.smtpUser,
                savedTransport != null ? savedTransport.imapUser : null,
                savedTransport != null ? savedTransport.smtpUser : null,
                dcContext.getConfig("configured_mail_user"),
                addr);
        String imapServer = firstNonEmpty(
                storedTransport.imapServer,
                storedTransport.smtpServer,
                savedTransport != null ? savedTransport.imapServer : null,
                savedTransport != null ? savedTransport.smtpServer : null,
                dcContext.getConfig("configured_mail_server"),
                dcContext.getConfig("mail_server"),
                dcContext.getConfig("configured_send_server"),
                dcContext.getConfig("send_server"));
        String mailServer = MailUtils.isAAMailAddress(addr, imapServer) ? "mail.provider.example" : imapServer;
        // imapUser ends with addr, so it is empty only when addr is; and when isAAMailAddress
        // accepts the pair the fixed host name is used, so the server cannot be empty then.
        // Example: addr "a@b", no server anywhere and isAAMailAddress false returns true.
        return TextUtils.isEmpty(addr)
                || TextUtils.isEmpty(imapUser)
                || TextUtils.isEmpty(mailServer);
    }

    /**
     * Writes start and end markers to the debug file around per-account log lines; the end marker
     * is missing when the accounts object or list is unavailable, because those returns come
     * first.
     */
    public static void logAccountDiagnostics(Context context) {
        Context appContext = context.getApplicationContext();
        MailUtils.appendDebugLog(appContext, "aa_runtime_debug.txt", "---- logAccountDiagnostics start ----");
        ApplicationContext.ensureInitialized();
        DcAccounts dcAccounts = ApplicationContext.dcAccounts;
        if (dcAccounts == null) return;

        int[] accountIds = dcAccounts.getAll();
        if (accountIds == null) return;

        for (int accountId : accountIds) {
            DcContext dcContext = dcAccounts.getAccount(accountId);
            // Accounts that are missing or not ok are skipped without a log line.
            if (dcContext == null || !dcContext.isOk()) continue;

            try {
                // -1 marks a list the core returned as null, distinct from an empty one.
                int contactCnt = -1;
                int[] contacts = dcContext.getContacts(0, null);
                if (contacts != null) contactCnt = contacts.length;

                int freshCnt = -1;
                int[] freshMsgs = dcContext.getFreshMsgs();
                if (freshMsgs != null) freshCnt = freshMsgs.length;

                int chatlistCnt = -1;
                DcChatlist chatlist = dcContext.getChatlist(
                        2,
                        null,
                        0);
                if (chatlist != null) chatlistCnt = chatlist.getCnt();

                Log.i("l", "Account " + accountId
                        + " JNI diagnostics (" + "context-only" + "): "
                        + "show_emails=" + dcContext.getConfigInt("show_emails")
                        + ", fetched_existing_msgs=" + dcContext.getConfig("fetched_existing_msgs")
                        + ", is_chatmail=" + dcContext.getConfigInt("is_chatmail")
                        + ", contacts=" + contactCnt
                        + ", fresh_msgs=" + freshCnt
                        + ", chatlist=" + chatlistCnt);
                if (contacts != null) {
                    StringBuilder contactSummary = new StringBuilder();
                    contactSummary.append("Recent JNI contacts for account ").append(accountId).append(": ");
                    // At most the first five contacts, and below the first five chats, are
                    // summarized, to keep each log line short.
                    int contactLimit = Math.min(5, contacts.length);
                    for (int i = 0; i < contactLimit; i++) {
                        DcContact contact = dcContext.getContact(contacts[i]);
                        contactSummary.append("[id=").append(contact.getId())
                                .append(", addr=").append(contact.getAddr())
                                .append(", blocked=").append(contact.isBlocked())
                                .append(", verified=").append(contact.isVerified())
                                .append("] ");
                    }
                    Log.i("l", contactSummary.toString());
                }
                if (chatlist != null) {
                    StringBuilder chatSummary = new StringBuilder();
                    chatSummary.append("Recent JNI chats for account ").append(accountId).append(": ");
                    int chatLimit = Math.min(5, chatlist.getCnt());
                    for (int i = 0; i < chatLimit; i++) {
                        DcChat chat = chatlist.getChat(i);
                        chatSummary.append("[chatId=").append(chat.getId())
                                .append(", type=").append(chat.getType())
                                .append(", name=").append(chat.getName())
                                .append(", fresh=").append(dcContext.getFreshMsgCount(chat.getId()))
                                .append(", request=").append(chat.isContactRequest())
                                .append("] ");
                    }
                    Log.i("l", chatSummary.toString());
                }
            } catch (Exception e) {
                Log.w("l", "JNI diagnostics failed for account " + accountId + ".", e);
            }
        }

        MailUtils.appendDebugLog(appContext, "aa_runtime_debug.txt", "---- logAccountDiagnostics end ----");
    }

}
