package results;

import java.util.Locale;

/**
 * Curve-name keys: names are looked up case-insensitively, so table keys are lower-cased.
 */
public final class LogoutResult {

    private LogoutResult() {
    }

    public static String normalize(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
