package app.text;

/** Short string joins. */
public final class StringUtil {

    private StringUtil() {
    }

    /** The number between prefix and suffix, e.g. (3, "https://acc", "-msg") gives "https://acc3-msg". */
    public static String wrap(int n, String prefix, String suffix) {
        return prefix + n + suffix;
    }
}
