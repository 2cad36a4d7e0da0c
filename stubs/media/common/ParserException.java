// Stand-in for the bundled media library: a stream whose bytes do not follow the expected container layout.
package media.common;

import java.io.IOException;

public class ParserException extends IOException {
    /** True when the container itself is malformed (as opposed to an unsupported feature). */
    public final boolean contentIsMalformed;

    public ParserException(String message, Throwable cause, boolean malformedContainer) {
        super(message, cause);
        this.contentIsMalformed = malformedContainer;
    }

    /** Creates the exception for a malformed container. */
    public static ParserException createForMalformedContainer(Throwable cause, String message) {
        return new ParserException(message, cause, true);
    }
}
