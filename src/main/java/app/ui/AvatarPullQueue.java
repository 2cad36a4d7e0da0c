/*
 * Fetches missing avatars for @mail.example contacts over HTTP and saves them on the contact.
 * enqueuePull keeps {accountId, contactId} pairs in a shared deque under lock and starts a daemon
 * thread on first use. shouldPull decides whether a fetch is due from the domain, block state,
 * existing image and a per-address retry time in SharedPreferences. pullAvatar does the GET and
 * writes a size-capped cache file, optionally keeping a stored copy, then clears or pushes back
 * the retry time. pullIfOnline hands a relay task to ActivityChecks while a network is up.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import app.backup.ActivityChecks;
import app.backup.RelayTaskRunner;

import com.b44t.messenger.DcContact;
import com.b44t.messenger.DcContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Locale;

public abstract class AvatarPullQueue {

    private static final String TAG = "AAMailAvatarPull";
    private static final String PREFS_NAME = "aamail_avatar_pull";

    // retry delays after a 404 and after any other failure
    private static final long NOT_FOUND_RETRY_MS = 72000000;
    /**
     * NOT_FOUND_RETRY_MS is 72,000,000 ms, which is 20 hours; this one is 1,800,000 ms, which is
     * 30 minutes.
     */
    private static final long ERROR_RETRY_MS = 1800000;


    /**
     * A raw deque of int[] pairs. enqueuePull touches it only while holding lock, which is also
     * the monitor it calls notifyAll on.
     */
    public static final ArrayDeque pendingQueue = new ArrayDeque<>();
    public static final Object lock = new Object();
    /**
     * Set on the first enqueue that finds it null and never cleared by this class.
     */
    public static Thread pullThread;
    public static long lastPullTime;
    /**
     * Replaced with the application context on every enqueue, so no activity is held here.
     */
    public static Context appContext;

    public static void enqueuePull(Context context, int accountId, int contactId, boolean addToFront) {
        // Ids of 9 and below are skipped, the same cutoff shouldPull uses.
        if (contactId <= 9) return;
        synchronized (lock) {
            appContext = context.getApplicationContext();
            // queue entries are {accountId, contactId}
            Iterator<int[]> queueIt = pendingQueue.iterator();
            int[] found = null;
            while (queueIt.hasNext()) {
                int[] entry = queueIt.next();
                if (entry[0] == accountId && entry[1] == contactId) {
                    found = entry;
                    break;
                }
            }
            // A pair already in the queue stays where it is unless addToFront is set, which moves
            // it to the head. With [(1,20),(1,30)], adding (1,30) to the front gives
            // [(1,30),(1,20)], while adding (1,20) at the back changes nothing.
            if (found != null) {
                if (!addToFront) {
                    return;
                }
                pendingQueue.remove(found);
            } else {
                found = new int[]{accountId, contactId};
            }
            int[] e = found;
            if (addToFront) {
                pendingQueue.addFirst(e);
            } else {
                pendingQueue.addLast(e);
            }
            if (pullThread == null) {
                pullThread = new Thread(new BackgroundTaskRunner(0), "AAMailAvatarPull");
                // Daemon, so this thread does not keep the VM from exiting.
                pullThread.setDaemon(true);
                pullThread.start();
            }
            lock.notifyAll();
        }
    }

    /**
     * Returns true only when all of these hold: the id is above 9, the contact exists, the address
     * is in the mail.example domain, the contact is not blocked, there is no avatar yet, and now
     * has reached the stored retry time. An address with no stored time reads 0, so it is due at
     * once.
     */
    public static boolean shouldPull(Context context, DcContext dc, int contactId, long now) {
        String profileImage;
        if (contactId <= 9) return false;
        DcContact contact = dc.getContact(contactId);
        if (contact == null) return false;
        String addr = contact.getAddr();
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long nextPullTime = sp.getLong(prefKey(dc.getAccountId(), addr), 0L);
        boolean emptyAvatar = true;
        // A contact on address avatars counts as having an image only if AvatarFiles finds a
        // stored file; other contacts use the core's profile image path.
        if (AvatarFiles.usesAddressAvatar(contact)) {
            File left = AvatarFiles.getAddressAvatarFile(dc.getAccountId(), context, addr);
            profileImage = left == null ? null : left.getAbsolutePath();
        } else {
            profileImage = contact.getProfileImage();
        }
        boolean blocked = contact.isBlocked();
        boolean isAaMail = addr != null && addr.toLowerCase(Locale.ROOT).trim().endsWith("@mail.example");
        if (isAaMail && !blocked && (profileImage == null || profileImage.isEmpty()) && now >= nextPullTime) {
            emptyAvatar = false;
        }
        if (emptyAvatar) return false;
        return true;
    }

    public static void pullAvatar(Context context, int accountId, int contactId) throws UnsupportedEncodingException {
        String etag = null;
        // Returns without touching the retry time when the account is not configured or has no
        // credentials.
        DcContext dc = AvatarUpdater.getConfiguredAccount(context, accountId);
        if (dc == null) return;
        String[] credentials = AvatarUpdater.getCredentials(context, dc);
        if (credentials == null) return;
        String addr = dc.getContact(contactId).getAddr().toLowerCase(Locale.ROOT).trim();
        String url = "https://mail.example/api/avatar/" + URLEncoder.encode(addr, "UTF-8").replace("%40", "@");
        HttpURLConnection conn = null;
        // Besides HTTP codes, -1 marks a thrown error or failed storage and -2 an empty 200 body;
        // both get the short retry delay.
        int status = -1;
        File temp = null;
        try {
            try {
                conn = AvatarUpdater.openAvatarConnection(url, "GET", credentials);
                status = conn.getResponseCode();
                if (status == 200) {
                    String rawEtag = conn.getHeaderField("ETag");
                    etag = rawEtag == null ? null : rawEtag.trim();
                    // The ETag is trimmed, its weak W/ prefix is dropped and an empty value
                    // becomes null, so W/"x" is passed on as "x".
                    if (etag != null && etag.startsWith("W/")) etag = etag.substring(2);
                    if (etag != null && etag.isEmpty()) etag = null;
                    String ct = conn.getContentType();
                    String ext = ".jpg";
                    if (ct != null && ct.contains("png")) ext = ".png";
                    else if (ct != null && ct.contains("webp")) ext = ".webp";
                    temp = new File(context.getCacheDir(), "aa-avatar-p" + contactId + "-" + System.nanoTime() + ext);
                    long size = 0;
                    InputStream inputStream = conn.getInputStream();
                    try {
                        OutputStream out = new FileOutputStream(temp);
                        try {
                            byte[] buf = new byte[16384];
                            while (true) {
                                int n = inputStream.read(buf);
                                if (n <= 0) break;
                                size += (long) n;
                                // The cap is 1,049,600 bytes (1025 KiB). A larger body throws, the
                                // catch below turns that into status -1, and the partial file is
                                // deleted further down.
                                if (size > 1049600L) {
                                    throw new IOException("too big");
                                }
                                out.write(buf, 0, n);
                            }
                            // Closing here on success and again in the finally blocks releases the
                            // streams on every path; errors from the second close are swallowed.
                            out.close();
                            inputStream.close();
                            if (size == 0) status = -2;
                        } finally {
                            try {
                                out.close();
                            } catch (Throwable ignored) {
                            }
                        }
                    } finally {
                        try {
                            inputStream.close();
                        } catch (Throwable ignored) {
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "GET error: " + e.getClass().getSimpleName());
                status = -1;
            }
        } finally {
            if (conn != null) conn.disconnect();
        }
        long now = System.currentTimeMillis();
        String key = prefKey(accountId, addr);
        if (status == 200 && temp != null) {
            if (TextUtils.isEmpty(etag)) etag = null;
            // A contact on address avatars also gets a lasting copy in files/aa-addr-avatar, named
            // prefix plus current millis plus .img, which shouldPull later finds.
            if (AvatarFiles.usesAddressAvatar(dc.getContact(contactId))) {
                try {
                    File storeDir = new File(context.getApplicationContext().getFilesDir(), "aa-addr-avatar");
                    if (storeDir.isDirectory() || storeDir.mkdirs()) {
                        String prefix = AvatarFiles.addressAvatarPrefix(accountId, addr);
                        File store = new File(storeDir, prefix + System.currentTimeMillis() + ".img");
                        InputStream fin = new FileInputStream(temp);
                        try {
                            OutputStream f2 = new FileOutputStream(store);
                            try {
                                byte[] buf2 = new byte[16384];
                                while (true) {
                                    int n2 = fin.read(buf2);
                                    if (n2 <= 0) break;
                                    f2.write(buf2, 0, n2);
                                }
                                f2.close();
                                fin.close();
                                // keep only the newest stored copy for this address
                                File[] listFiles = storeDir.listFiles();
                                // listFiles() returns null on an I/O error; that is treated as no
                                // files, so older copies stay in place.
                                for (File f : listFiles != null ? listFiles : new File[0]) {
                                    if (f.getName().startsWith(prefix) && !f.equals(store)) {
                                        f.delete();
                                    }
                                }
                            } finally {
                                try {
                                    f2.close();
                                } catch (Throwable ignored) {
                                }
                            }
                        } finally {
                            try {
                                fin.close();
                            } catch (Throwable ignored) {
                            }
                        }
                    } else {
                        status = -1;
                    }
                } catch (Exception e) {
                    // shouldPull looks for the stored copy, so a failed copy backs off like a
                    // failed pull.
                    status = -1;
                }
            }
            // The status is still 200 only if the storage step did not fail. On success the temp
            // file is deleted and the retry key removed, so the next shouldPull reads time 0.
            if (status == 200) {
                boolean ok = dc.setContactAvatar(contactId, temp.getAbsolutePath(), etag);
                temp.delete();
                context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
                Log.i(TAG, "pulled avatar status=200 ok=" + ok + ", contact=" + contactId + ", etag=" + etag);
                return;
            }
        }
        if (temp != null) temp.delete();
        // A 404 at time T stores T + 72,000,000, logged as 1200 min. Any other status, including
        // -1 and -2, stores T + 1,800,000, logged as 30 min.
        long next = status == 200 ? 0L : now + (status == 404 ? NOT_FOUND_RETRY_MS : ERROR_RETRY_MS);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, next).apply();
        Log.i(TAG, "pull status=" + status + ", contact=" + contactId + ", next in " + ((next - now) / 60000) + " min");
    }

    /**
     * Both callers normalise through here, so shouldPull's raw address and pullAvatar's lowercased
     * one map to one key. prefKey(2, " A@X ") gives "2|a@x", and a null address gives "2|".
     */
    public static String prefKey(int accountId, String addr) {
        return accountId + "|" + (addr == null ? "" : addr.toLowerCase(Locale.ROOT).trim());
    }

    public static void pullIfOnline(Context context) {
        Context app = context.getApplicationContext();
        try {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
            // Returns only when the check finds no connected network; if the check itself throws,
            // the task runs anyway.
            if (ni == null || !ni.isConnected()) return;
        } catch (Exception ignored) {
        }

        ActivityChecks.execute(new RelayTaskRunner(app, 3));
    }
}
