package logging;

/** Builds the short strings of log lines and preference keys. */
public final class LogFormatter {
    private LogFormatter() {
    }

    /** prefix, the account id and suffix, in a builder the caller may append to. */
    public static StringBuilder formatAccountLine(int accountId, String prefix, String suffix) {
        return new StringBuilder(prefix).append(accountId).append(suffix);
    }

    /** A per-account preference key: prefix followed by the account id. */
    public static String formatAccountKey(int accountId, String prefix) {
        return prefix + accountId;
    }
}
