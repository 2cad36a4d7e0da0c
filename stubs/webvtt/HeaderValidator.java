// Stand-in for the bundled media library: checks the first line of a WebVTT file.
package webvtt;

import app.tasks.ByteReader;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;
import parsing.ParsingException;

public final class HeaderValidator {
    private static final Pattern HEADER = Pattern.compile("^\uFEFF?WEBVTT([ \t].*)?$");

    private HeaderValidator() {
    }

    /** Reads one line and throws unless it is a WebVTT header ("WEBVTT", optionally followed by text). */
    public static void validate(ByteReader input) throws ParsingException {
        int start = input.position;
        String line = input.readLine(StandardCharsets.UTF_8);
        if (line == null || !HEADER.matcher(line).matches()) {
            input.setPosition(start);
            throw new ParsingException("Expected WEBVTT. Got " + line);
        }
    }
}
