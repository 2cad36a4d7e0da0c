// Stand-in for the bundled media library: reads one WebVTT cue (timing line, then text lines).
package webvtt;

import app.tasks.ByteReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CueReader {
    /** "start --> end settings": start in group 1, end in group 2, settings in group 3. */
    public static final Pattern CUE_HEADER = Pattern.compile("^(\\S+)\\s+-->\\s+(\\S+)(.*)?$");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");

    private CueReader() {
    }

    /**
     * Builds a cue from a matched timing line and the text lines after it, up to an empty line.
     * Returns null when a timestamp is malformed. Tags are dropped and the basic entities
     * decoded; styles are accepted for the caller's context but not applied to the plain text.
     */
    public static CueEntry parseCue(String id, Matcher timing, ByteReader input, List<StyleRule> styles) {
        long startUs;
        long endUs;
        try {
            startUs = parseTimestampUs(timing.group(1));
            endUs = parseTimestampUs(timing.group(2));
        } catch (NumberFormatException e) {
            return null;
        }
        String settings = timing.group(3) == null ? "" : timing.group(3).trim();
        StringBuilder text = new StringBuilder();
        String line = input.readLine(StandardCharsets.UTF_8);
        while (line != null && !line.isEmpty()) {
            if (text.length() > 0) {
                text.append('\n');
            }
            text.append(line.trim());
            line = input.readLine(StandardCharsets.UTF_8);
        }
        String plain = TAG.matcher(text).replaceAll("")
                .replace("&lt;", "<").replace("&gt;", ">").replace("&nbsp;", " ").replace("&amp;", "&");
        return new CueEntry(id, startUs, endUs, plain, settings);
    }

    /** Parses [hh:]mm:ss.ttt into microseconds. */
    public static long parseTimestampUs(String timestamp) {
        String[] parts = timestamp.split("\\.", 2);
        long value = 0;
        for (String part : parts[0].split(":")) {
            value = value * 60 + Long.parseLong(part);
        }
        value *= 1000;
        if (parts.length == 2) {
            String millis = (parts[1] + "000").substring(0, 3);
            value += Long.parseLong(millis);
        }
        return value * 1000;
    }
}
