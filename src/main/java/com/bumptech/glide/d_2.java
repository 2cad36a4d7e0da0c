package com.bumptech.glide;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Merged holder of static helpers: the login keys stored per address (prefs
 * "aamail_login_keys"), the token-or-password test for the server's auth fields, and big-endian
 * int packing.
 */
public final class d_2 {

    private static final String LOGIN_KEYS = "aamail_login_keys";

    private d_2() {
    }

    /** Pref key of an address's stored login key: the trimmed, lower-cased address. */
    public static String a(String address) {
        return "login_" + address.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * True when the secret is a server-issued token rather than a password: at least 32
     * characters, all letters, digits, '-' or '_'.
     */
    public static boolean x(String secret) {
        return secret != null && secret.length() >= 32 && secret.matches("[A-Za-z0-9_-]+");
    }

    /** Writes value as 4 big-endian bytes at out[offset..offset+3]. */
    public static void u(int value, byte[] out, int offset) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    /** Forgets the login key stored for the address (sign-out, account wipe). */
    public static void i(Context context, String address) {
        context.getApplicationContext().getSharedPreferences(LOGIN_KEYS, Context.MODE_PRIVATE)
                .edit().remove(a(address)).apply();
    }

    /** Moves the login key stored for oldAddress to newAddress after the login e-mail changed. */
    public static void D(Context context, String oldAddress, String newAddress) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(LOGIN_KEYS, Context.MODE_PRIVATE);
        String key = prefs.getString(a(oldAddress), null);
        if (key == null || a(oldAddress).equals(a(newAddress))) {
            return;
        }
        prefs.edit().remove(a(oldAddress)).putString(a(newAddress), key).apply();
    }
}
