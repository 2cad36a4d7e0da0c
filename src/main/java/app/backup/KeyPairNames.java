package app.backup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Each account's secret key (armored), held for this process, and the key pair name made of it. */
public final class KeyPairNames {

    private static final Map<Integer, String> secretKeys = new ConcurrentHashMap<>();

    private KeyPairNames() {
    }

    /** The account's secret key, or null when none is held. */
    public static String getSecretKey(int accountId) {
        return secretKeys.get(accountId);
    }

    /** The name to preconfigure the account's key pair with, or null when no key is held for it. */
    public static String keyPairName(int accountId, String addr) {
        return secretKeys.get(accountId);
    }

    /** Forgets the account's key. */
    public static void remove(int accountId) {
        secretKeys.remove(accountId);
    }
}
