package formatting;

/**
 * Merged holder of static helpers. format joins a message from its parts.
 */
public class LogFormatter {

    /** prefix + value + suffix, with String.valueOf for the value. */
    public static String format(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }
}
