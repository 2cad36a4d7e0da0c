package app.calls.webrtc;

import java.util.Locale;

import org.webrtc.RTCStats;

/**
 * Formats stats members for the call's log lines.
 */
public final class StatsFormatter {
    private StatsFormatter() {
    }

    /** The member's value; fractions with three decimals, "-" when the member is absent. */
    public static String memberValue(RTCStats stats, String name) {
        Object value = stats.getMembers().get(name);
        if (value == null) {
            return "-";
        }
        if (value instanceof Double || value instanceof Float) {
            return String.format(Locale.ROOT, "%.3f", ((Number) value).doubleValue());
        }
        return String.valueOf(value);
    }
}
