// Stand-in for the bundled media library: a stream whose bytes do not follow the expected container layout.
package u0;

import java.io.IOException;

public class L_2 extends IOException {
    /** True when the container itself is malformed (as opposed to an unsupported feature). */
    public final boolean a;

    public L_2(String message, Throwable cause, boolean malformedContainer) {
        super(message, cause);
        this.a = malformedContainer;
    }

    /** Creates the exception for a malformed container. */
    public static L_2 a(Throwable cause, String message) {
        return new L_2(message, cause, true);
    }
}
