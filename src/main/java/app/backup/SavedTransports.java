/*
 * Persists one login parameter set per account id as a JSON string in private shared preferences,
 * under the key "transport_" plus the id, and rebuilds it on demand. save writes each field, with
 * enums stored by name. load reads the same keys back and turns a missing key into null. Both go
 * through the application context, so they reach the same preferences file whatever context is
 * passed. load returns null rather than throwing for text it cannot parse or an enum name it does
 * not know.
 */
package app.backup;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import chat.delta.rpc.types.EnteredCertificateChecks;
import chat.delta.rpc.types.EnteredLoginParam;
import chat.delta.rpc.types.Socket;

/**
 * The last transport that was added for each account, kept as JSON in the private prefs
 * "aa_saved_transports", so a lost transport can be rebuilt.
 */
public final class SavedTransports {
    private SavedTransports() {
    }

    public static void save(Context context, int accountId, EnteredLoginParam param) {
        try {
            // A null field removes its key from the object, because org.json's put drops null
            // values, so load finds the key absent and restores null.
            JSONObject json = new JSONObject()
                    .put("addr", param.addr).put("password", param.password)
                    .put("imapServer", param.imapServer).put("imapPort", param.imapPort)
                    .put("imapSecurity", param.imapSecurity == null ? null : param.imapSecurity.name())
                    .put("imapUser", param.imapUser).put("imapFolder", param.imapFolder)
                    .put("smtpServer", param.smtpServer).put("smtpPort", param.smtpPort)
                    .put("smtpSecurity", param.smtpSecurity == null ? null : param.smtpSecurity.name())
                    .put("smtpUser", param.smtpUser).put("smtpPassword", param.smtpPassword)
                    .put("certificateChecks", param.certificateChecks == null ? null : param.certificateChecks.name());
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later load in the same process already sees the new value.
            context.getApplicationContext().getSharedPreferences("aa_saved_transports", Context.MODE_PRIVATE)
                    .edit().putString("transport_" + accountId, json.toString()).apply();
        } catch (JSONException e) {
            // JSONException is checked; it is rethrown unchecked so callers do not have to handle
            // it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The saved transport of the account, or null when none is saved or, for a non-empty address,
     * when neither its address nor its users match it (ignoring case).
     */
    public static EnteredLoginParam load(int accountId, Context context, String address) {
        String stored = context.getApplicationContext().getSharedPreferences("aa_saved_transports", Context.MODE_PRIVATE)
                .getString("transport_" + accountId, null);
        if (stored == null) {
            return null;
        }
        EnteredLoginParam param = new EnteredLoginParam();
        try {
            JSONObject json = new JSONObject(stored);
            param.addr = string(json, "addr");
            param.password = string(json, "password");
            param.imapServer = string(json, "imapServer");
            param.imapPort = json.has("imapPort") ? json.getInt("imapPort") : null;
            // valueOf throws IllegalArgumentException for a name that is not a constant, and the
            // catch below turns that into null.
            param.imapSecurity = json.has("imapSecurity") ? Socket.valueOf(json.getString("imapSecurity")) : null;
            param.imapUser = string(json, "imapUser");
            param.imapFolder = string(json, "imapFolder");
            param.smtpServer = string(json, "smtpServer");
            param.smtpPort = json.has("smtpPort") ? json.getInt("smtpPort") : null;
            param.smtpSecurity = json.has("smtpSecurity") ? Socket.valueOf(json.getString("smtpSecurity")) : null;
            param.smtpUser = string(json, "smtpUser");
            param.smtpPassword = string(json, "smtpPassword");
            param.certificateChecks = json.has("certificateChecks") ? EnteredCertificateChecks.valueOf(json.getString("certificateChecks")) : null;
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
        if (!TextUtils.isEmpty(address) && !address.equalsIgnoreCase(param.addr)
                && !address.equalsIgnoreCase(param.imapUser) && !address.equalsIgnoreCase(param.smtpUser)) {
            return null;
        }
        return param;
    }

    private static String string(JSONObject json, String key) throws JSONException {
        return json.has(key) ? json.getString(key) : null;
    }
}
