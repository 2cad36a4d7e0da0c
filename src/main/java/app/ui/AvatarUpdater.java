package app.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.thoughtcrime.securesms.ApplicationContext;

import accounts.AccountHolder;
import app.account.AppUtil;

/**
 * Server-side avatar sync. The own avatar is uploaded to the avatar API and the ETag it returns
 * is announced to contacts with avatar notices; contact avatars are downloaded from the API
 * when their ETag differs from the one already applied.
 */
public abstract class AvatarUpdater {

    /**
     * Log tag shared by all avatar API calls here.
     */
    private static final String TAG = "AppAvatarSync";

    // keys (account:contact:etag) of contact avatar downloads in flight
    public static final Set<String> pendingAvatars = ConcurrentHashMap.newKeySet();

    public static final ConcurrentHashMap accountCache = new ConcurrentHashMap<>();
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    // accounts other than the selected one, by account id
    public static final HashMap<Integer, DcContext> accountsById = new HashMap<>();


    /**
     * Download the avatar of the given contact from the avatar API and set it as avatar of the
     * contact, logging the result. No-op if the contact has no avatar etag or the avatar with
     * this etag has already been applied.
     */
    public static void syncContactAvatar(int contactId, Context context, DcContext dcContext) {
        String etag = dcContext.getContactAvatarEtag(contactId);
        if (TextUtils.isEmpty(etag) || etag.equals(dcContext.getContactAvatarAppliedEtag(contactId))) {
            return;
        }
        String addr = dcContext.getContact(contactId).getAddr();
        if (addr==null || !addr.toLowerCase(Locale.ROOT).endsWith("@mail.example")) {
            return;  // only addresses on the avatar API's domain have avatars there
        }

        // The key holds account id and etag, so a newer etag for the same contact, or the same
        // contact in another account, is not blocked by a running download.
        String pendingKey = dcContext.getAccountId()+":"+contactId+":"+etag;
        // skip if the same download is already running
        if (!pendingAvatars.add(pendingKey)) {
            return;
        }
        try {
            String[] credentials = getCredentials(context, dcContext);
            if (credentials==null) { return; }

            // The lowercased address is URL-encoded and "%40" turned back into "@", so the path
            // carries the address as is, e.g. "Bob@…" becomes ".../api/avatar/bob@…".
            String url = "https://mail.example/api/avatar/"
                    + URLEncoder.encode(addr.toLowerCase(Locale.ROOT), "UTF-8").replace("%40", "@");
            // One-element array used as an out parameter so a 404 (avatar removed on the server)
            // can be told apart from other failures.
            int[] responseCode = new int[] { 0 };
            File file = downloadAvatar(context, url, credentials, "c" + contactId, responseCode);
            if (file != null) {
                boolean ok = dcContext.setContactAvatar(contactId, file.getAbsolutePath(), etag);
                // The temporary file in the cache directory is removed whether or not setting the
                // avatar succeeded.
                file.delete();
                Log.i(TAG, "friend avatar updated ok=" + ok + ", contact=" + contactId);
            } else if (responseCode[0]==404) {
                // no avatar on the server: clear it and record the etag as handled
                dcContext.setContactAvatar(contactId, null, etag);
                Log.i(TAG, "friend avatar removed, contact=" + contactId);
            } else {
                Log.w(TAG, "friend avatar GET failed status=" + responseCode[0] + ", contact=" + contactId);
            }
        } catch (Exception e) {
            // e.g. network error or api not reachable
            Log.w(TAG, "friend avatar error: " + e.getClass().getSimpleName());
        } finally {
            // Runs on every path, including missing credentials and exceptions, so a later call
            // can retry the same etag.
            pendingAvatars.remove(pendingKey);
        }
    }

    /**
     * Null unless the account's own login at index 0 is on the avatar API's domain; index 1 is
     * sent as the Basic auth password.
     */
    public static String[] getCredentials(Context context, DcContext dcContext) {
        String[] credentials = AppUtil.getAccountCredentials(context, dcContext);
        if (credentials==null || !credentials[0].toLowerCase(Locale.ROOT).endsWith("@mail.example")) {
            return null;
        }
        return credentials;
    }

    /**
     * Download the image data of an avatar from the avatar API into the cache directory.
     *
     * @return the image file on success, null on error; the HTTP status is stored in
     *     {@code responseCodeOut[0]}, so a missing avatar returns null with 404 there.
     * */
    public static File downloadAvatar(Context context, String url, String[] credentials, String cacheTag, int[] responseCodeOut) {
        HttpURLConnection connection = null;
        try {
            connection = openAvatarConnection(url, "GET", credentials);
            // The request is sent here, and the status is stored before any check so callers
            // always see it.
            int responseCode = connection.getResponseCode();
            responseCodeOut[0] = responseCode;
            if (responseCode!=HttpURLConnection.HTTP_OK) {
                return null;
            }
            String contentType = connection.getContentType();
            // The extension comes from Content-Type and falls back to ".jpg" when the header is
            // missing or names neither png nor webp.
            String mimeType = ".jpg";
            if (contentType!=null) {
                if (contentType.contains("png")) {
                    mimeType = ".png";
                } else if (contentType.contains("webp")) {
                    mimeType = ".webp";
                }
            }
            // The nanoTime suffix keeps two downloads with the same cache tag from writing the
            // same file.
            File file = new File(context.getCacheDir(), "app-avatar-" + cacheTag + "-" + System.nanoTime() + mimeType);
            long bytesSum = 0;
            try (InputStream inputStream = connection.getInputStream();
                 OutputStream outputStream = new FileOutputStream(file)) {
                byte[] buffer = new byte[16384];
                int toRead;
                while ((toRead = inputStream.read(buffer))>0) {
                    bytesSum += toRead;
                    // 1049600 is 1048576 (the upload cap) plus 1024 bytes; a larger body throws,
                    // which the catch below turns into null.
                    if (bytesSum>1049600L) {
                        throw new IOException("too big");
                    }
                    outputStream.write(buffer, 0, toRead);
                }
            } catch (IOException e) {
                // A failed or oversized read drops the partial file.
                file.delete();
                throw e;
            }
            // An empty body gives null even though status 200 was stored, so callers treat it as a
            // plain failure; its empty file is dropped.
            if (bytesSum==0) { file.delete(); }
            return bytesSum>0 ? file : null;
        } catch (Exception e) {
            Log.w(TAG, "GET error: " + e.getClass().getSimpleName());
            return null;
        } finally {
            if (connection!=null) {
                connection.disconnect();
            }
        }
    }


    /**
     * Re-download the avatar of the given contact from the avatar API and set it with the given
     * etag. No-op if the etag is empty or has already been applied; errors are only logged.
     */
    public static void restoreAvatar(Context context, DcContext dcContext, int contactId, String etag) {
        // Same etag check as in syncContactAvatar: nothing is downloaded when this etag was
        // already applied.
        if (TextUtils.isEmpty(etag) || etag.equals(dcContext.getContactAvatarAppliedEtag(contactId))) {
            return;
        }
        String addr = dcContext.getContact(contactId).getAddr();
        if (addr==null || !addr.toLowerCase(Locale.ROOT).endsWith("@mail.example")) {
            return;  // only addresses on the avatar API's domain have avatars there
        }
        try {
            String[] credentials = getCredentials(context, dcContext);
            if (credentials==null) { return; }

            String url = "https://mail.example/api/avatar/"
                    + URLEncoder.encode(addr.toLowerCase(Locale.ROOT), "UTF-8").replace("%40", "@");
            // The status is ignored here, so a 404 or any error leaves the current avatar
            // unchanged.
            File file = downloadAvatar(context, url, credentials, "r" + contactId, new int[] { 0 });
            if (file != null) {
                dcContext.setContactAvatar(contactId, file.getAbsolutePath(), etag);
                file.delete();
            }
        } catch (Exception e) {
            // e.g. network error or api not reachable
            Log.w(TAG, "restore avatar error: " + e.getClass().getSimpleName());
        }
    }


    /**
     * Timeouts are 15 s to connect and 20 s per read; NO_WRAP keeps the Base64 credentials on one
     * header line.
     */
    public static HttpURLConnection openAvatarConnection(String url, String method, String[] credentials) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.net.ServerUrls.resolve(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(20_000);
        connection.setUseCaches(false);
        String authentication = Base64.encodeToString((credentials[0] + ":" + credentials[1]).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        connection.setRequestProperty("Authorization", "Basic " + authentication);
        return connection;
    }

    /**
     * Returns "" for a null stream, since getErrorStream may have no body; the stream is always
     * closed.
     */
    public static String readStreamToString(InputStream stream) throws IOException {
        if (stream==null) { return ""; }
        try (InputStream input = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int toRead;
            while ((toRead = input.read(buffer))>0) {
                out.write(buffer, 0, toRead);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Picks the type from the leading bytes: the PNG signature, or a RIFF container with 'W' at
     * offset 8 for WebP; anything else, including short data, is labelled JPEG.
     */
    public static String detectImageMimeType(byte[] data) {
        if (data.length>8 && (data[0]&0xFF)==0x89 && data[1]=='P' && data[2]=='N' && data[3]=='G') {
            return "image/png";
        }
        if (data.length>12 && data[0]=='R' && data[1]=='I' && data[2]=='F' && data[3]=='F' && data[8]=='W') {
            return "image/webp";
        }
        return "image/jpeg";
    }


    /**
     * Upload the given image data to the avatar API as avatar for the given account and queue
     * avatar notices with the returned etag. Returns true if the API accepted the data and
     * returned an etag.
     */
    public static boolean uploadAvatar(Context context, int accountId, byte[] jpgData) {
        DcContext dcContext = getConfiguredAccount(context, accountId);
        String[] credentials = dcContext == null ? null : getCredentials(context, dcContext);
        if (credentials==null) { return false; }

        // 1048576 bytes is 1 MiB; larger data is refused before any connection is opened.
        if (jpgData.length>1048576) {
            Log.w(TAG, "avatar too big for the API: " + jpgData.length);
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = openAvatarConnection("https://mail.example/api/avatar", "PUT", credentials);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", detectImageMimeType(jpgData));
            // Sends a Content-Length and streams the body instead of having the connection buffer
            // it.
            connection.setFixedLengthStreamingMode(jpgData.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(jpgData);
            }
            int responseCode = connection.getResponseCode();
            // getInputStream throws for statuses of 400 and up, so the error stream is read in
            // that case.
            InputStream stream = responseCode<400 ? connection.getInputStream() : connection.getErrorStream();
            String body = readStreamToString(stream);
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "avatar PUT failed status=" + responseCode);
                return false;
            }
            // The etag comes from the JSON "etag" field, then from the ETag header; a body that is
            // not JSON throws and ends in false before the header is read.
            String etag = new JSONObject(body).optString("etag", "");
            if (TextUtils.isEmpty(etag)) {
                etag = connection.getHeaderField("ETag");
            }
            if (TextUtils.isEmpty(etag)) {
                return false;
            }
            // Notices go out only after an accepted upload that produced an etag.
            int queued = dcContext.sendAvatarNotices(etag);
            Log.i(TAG, "avatar uploaded, notices queued=" + queued + ", acc=" + accountId);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "avatar PUT error: " + e.getClass().getSimpleName());
            return false;
        } finally {
            if (connection!=null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Reads the whole file into memory; the size cap is applied afterwards by uploadAvatar.
     */
    public static boolean uploadAvatarFile(Context context, int accountId, File jpgFile) {
        try {
            byte[] data;
            try (InputStream in = new FileInputStream(jpgFile)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                int toRead;
                while ((toRead = in.read(buffer)) > 0) {
                    out.write(buffer, 0, toRead);
                }
                data = out.toByteArray();
            }
            return uploadAvatar(context, accountId, data);
        } catch (Exception e) {
            Log.w(TAG, "cannot read avatar file: " + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Returns the account only if it is open, ok and configured, otherwise null.
     */
    public static DcContext getConfiguredAccount(Context context, int accountId) {
        DcContext dcContext = AccountHolder.getContext(context);
        if (dcContext != null && dcContext.getAccountId() == accountId) {
            return dcContext.isOk() && dcContext.isConfigured()==1 ? dcContext : null;
        }
        // other accounts are opened through DcAccounts and cached by id
        synchronized (accountsById) {
            dcContext = accountsById.get(accountId);
            if (dcContext==null) {
                ApplicationContext applicationContext = (ApplicationContext) context.getApplicationContext();
                ApplicationContext.ensureDcAccounts();
                DcAccounts dcAccounts = ApplicationContext.dcAccounts;
                if (dcAccounts == null) return null;
                // Only ids listed by getAll are opened, so an unknown id returns null and nothing
                // is cached.
                for (int item : dcAccounts.getAll()) {
                    if (item == accountId) {
                        dcContext = dcAccounts.getAccount(accountId);
                        if (dcContext == null) return null;
                        accountsById.put(accountId, dcContext);
                        break;
                    }
                }
                if (dcContext == null) return null;
            }
        }
        return dcContext.isOk() && dcContext.isConfigured()==1 ? dcContext : null;
    }

}
