/*
 * Loads or creates a per-account key string stored in the private database_keys preferences under
 * account_<id>. load is static synchronized, so two concurrent first calls cannot each generate
 * and store a different key.
 */
package org.thoughtcrime.securesms.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/** Per-account database passphrase: 32 random bytes as hex, made on first use and kept in private prefs. */
public final class DatabaseKeys {
    private static final String PREFS = "database_keys";
    public final String key;

    private DatabaseKeys(String key) {
        this.key = key;
    }

    public static synchronized DatabaseKeys load(Context context, int accountId) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = "account_" + accountId;
        String key = prefs.getString(name, null);
        if (key == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            // b & 0xff turns negative bytes into 0 to 255, so every byte gives two hex digits
            // (byte -1 becomes ff). 32 bytes give 64 characters.
            for (byte b : bytes) hex.append(String.format("%02x", b & 0xff));
            key = hex.toString();
            // apply() writes to disk asynchronously, but the in-memory preferences already hold
            // the key for the next load.
            prefs.edit().putString(name, key).apply();
        }
        return new DatabaseKeys(key);
    }
}
