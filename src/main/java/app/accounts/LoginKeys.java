package app.accounts;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The login keys stored per address (prefs "aamail_login_keys") and the token-or-password test
 * for the server's auth fields.
 */
public final class LoginKeys {

    private static final String LOGIN_KEYS = "aamail_login_keys";

    private LoginKeys() {
    }

    /** Pref key of an address's stored login key: the trimmed, lower-cased address. */
    public static String prefKey(String address) {
        return "login_" + address.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * True when the secret is a server-issued token rather than a password: at least 32
     * characters, all letters, digits, '-' or '_'.
     */
    public static boolean isToken(String secret) {
        return secret != null && secret.length() >= 32 && secret.matches("[A-Za-z0-9_-]+");
    }

    /** Forgets the login key stored for the address (sign-out, account wipe). */
    public static void forget(Context context, String address) {
        context.getApplicationContext().getSharedPreferences(LOGIN_KEYS, Context.MODE_PRIVATE)
                .edit().remove(prefKey(address)).apply();
    }

    /** Moves the login key stored for oldAddress to newAddress after the login e-mail changed. */
    public static void move(Context context, String oldAddress, String newAddress) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(LOGIN_KEYS, Context.MODE_PRIVATE);
        String key = prefs.getString(prefKey(oldAddress), null);
        if (key == null || prefKey(oldAddress).equals(prefKey(newAddress))) {
            return;
        }
        prefs.edit().remove(prefKey(oldAddress)).putString(prefKey(newAddress), key).apply();
    }
}
