// Stand-in for the bundled media library: CSS tokenizer for WebVTT style blocks.
package webvtt;

import app.tasks.ByteReader;
import java.util.regex.Pattern;

public final class CssParser {
    /** Matches [voice="name"] and captures the name. */
    public static final Pattern VOICE_NAME_PATTERN = Pattern.compile("\\[voice=\"([^\"]*)\"\\]");
    /** Matches a font size: number in group 1, unit (px, em or %) in group 2. */
    public static final Pattern FONT_SIZE_PATTERN = Pattern.compile("^((?:[0-9]*\\.)?[0-9]+)(px|em|%)$");

    /** Reader over the current style block. */
    public final ByteReader styleInput = new ByteReader();
    /** Scratch buffer for tokens. */
    public final StringBuilder stringBuilder = new StringBuilder();

    /** Skips spaces, tabs, line ends and comments. */
    public static void skipWhitespaceAndComments(ByteReader input) {
        boolean skipping = true;
        while (input.bytesLeft() > 0 && skipping) {
            char c = (char) input.data[input.position];
            if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\f') {
                input.position++;
            } else if (c == '/' && input.bytesLeft() >= 2 && input.data[input.position + 1] == '*') {
                int position = input.position + 2;
                int end = input.limit;
                while (position + 1 < end && !(input.data[position] == '*' && input.data[position + 1] == '/')) {
                    position++;
                }
                input.setPosition(Math.min(end, position + 2));
            } else {
                skipping = false;
            }
        }
    }

    /**
     * Returns the next token after skipping whitespace and comments: an identifier, or a single
     * other character; null at the end of input.
     */
    public static String parseNextToken(ByteReader input, StringBuilder builder) {
        skipWhitespaceAndComments(input);
        if (input.bytesLeft() == 0) {
            return null;
        }
        String identifier = parseIdentifier(input, builder);
        if (!identifier.isEmpty()) {
            return identifier;
        }
        return "" + (char) input.data[input.position++];
    }

    /** Reads letters, digits and '#', '-', '.', '_' as one identifier; empty when none follow. */
    public static String parseIdentifier(ByteReader input, StringBuilder builder) {
        builder.setLength(0);
        while (input.position < input.limit) {
            char c = (char) input.data[input.position];
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '#' || c == '-' || c == '.' || c == '_') {
                input.position++;
                builder.append(c);
            } else {
                break;
            }
        }
        return builder.toString();
    }
}
