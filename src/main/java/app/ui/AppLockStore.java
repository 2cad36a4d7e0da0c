/*
 * Keeps per-account app-lock state in a private SharedPreferences file and an in-memory set of
 * unlocked account ids. Each account's entries are keyed by a prefix plus the account id: salt,
 * hash, iter, wipe and fails. An account counts as locked while a hash is stored and its id is not
 * in the unlocked set. verifyPassword derives a PBKDF2 key from the stored salt and iteration
 * count and compares it with the stored hash.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashSet;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.thoughtcrime.securesms.ConversationListActivity;

/** Static app lock state helpers. */
public abstract class AppLockStore {

  public static boolean lockScreenActive;

  /** Accounts whose app lock is currently unlocked. */
  public static final HashSet<Integer> unlockedAccounts = new HashSet<>();

  public static void markUnlocked(int accountId) {
    synchronized (AppLockStore.class) {
      unlockedAccounts.add(accountId);
    }
  }

  public static boolean isLocked(ConversationListActivity activity, int accountId) {
    synchronized (AppLockStore.class) {
      SharedPreferences sp = activity.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE);
      // For example, account 3 with hash.3 stored stays locked until markUnlocked(3) runs, and an
      // account without hash.3 is never locked.
      return sp.contains("hash." + accountId) && !unlockedAccounts.contains(accountId);
    }
  }

  public static void saveFailCount(Context context, int n, int accountId) {
    context.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE)
        .edit().putInt("fails." + accountId, n).apply();
  }

  public static boolean verifyPassword(int accountId, Context context, String password) {
    SharedPreferences sp = context.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE);
    String saltB64 = sp.getString("salt." + accountId, null);
    String hashB64 = sp.getString("hash." + accountId, null);
    if (saltB64 == null || hashB64 == null) return false;
    byte[] salt = Base64.decode(saltB64, Base64.NO_WRAP);
    // A missing iteration count falls back to 120000, so a stored salt and hash without an iter
    // entry are still checked with that count.
    int iter = sp.getInt("iter." + accountId, 120000);
    byte[] expected = Base64.decode(hashB64, Base64.NO_WRAP);
    byte[] actual = deriveKey(password, salt, iter);
    if (actual.length != expected.length) return false;
    int diff = 0;
    // ORs the XOR of every byte pair instead of returning at the first mismatch, so the loop
    // always covers the full length; diff stays 0 only if all bytes match.
    for (int i = 0; i < actual.length; i++) diff |= actual[i] ^ expected[i];
    return diff == 0;
  }

  public static byte[] deriveKey(String password, byte[] salt, int iterations) {
    try {
      // Asks for a 256-bit key, which is 32 bytes of PBKDF2 output with HMAC-SHA256.
      PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, 256);
      return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    } catch (Exception e) {
      // Checked failures, such as a missing algorithm, reach callers as an unchecked
      // RuntimeException.
      throw new RuntimeException(e);
    }
  }

  public static boolean isWipeEnabled(Context context, int accountId) {
    return context.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE)
        .getBoolean("wipe." + accountId, false);
  }

  public static void clearAppLock(Context context, int accountId) {
    context.getApplicationContext().getSharedPreferences("aamail_applock", Context.MODE_PRIVATE)
        .edit().remove("salt." + accountId).remove("hash." + accountId).remove("iter." + accountId)
        .remove("wipe." + accountId).remove("fails." + accountId).apply();
    // Dropping the id from the unlocked set means no earlier unlock carries over if a new password
    // is saved later.
    unlockedAccounts.remove(accountId);
  }
}
