package numeric;

/**
 * Word arithmetic for the field products in AppUtil, and the short string joins log and file
 * names are built with.
 */
public final class LogFormatter {

    private LogFormatter() {
    }

    /**
     * a * b + c + d for unsigned 32-bit values held in longs; the result fits in 64 bits (read
     * unsigned).
     */
    public static long multiplyAdd(long a, long b, long c, long d) {
        return a * b + c + d;
    }

    /** prefix followed by the number, e.g. (3, "background.") gives "background.3". */
    public static String concat(int n, String prefix) {
        return prefix + n;
    }

    /** The three parts joined, the middle one by String.valueOf. */
    public static String concat(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    /** The three parts joined, the middle one by String.valueOf. */
    public static String format(String prefix, Object value, String suffix) {
        return prefix + value + suffix;
    }

    /** Parses data[0, length) with the parser and gathers every timed cue into one subtitle. */
    public static subtitle.LegacySubtitle toLegacySubtitle(subtitle.TextParser parser, byte[] data, int length) {
        java.util.List<webvtt.CueEntry> parsed = new java.util.ArrayList<>();
        parser.parse(data, 0, length, new subtitle.OutputOptions(-9223372036854775807L, true),
                cue -> parsed.add((webvtt.CueEntry) cue));
        return new subtitle.LegacySubtitle(new cues.CueList(parsed, 1));
    }
}
