// Stand-in for the bundled media library: a stream whose bytes do not follow the expected layout (second copy of the library).
package g3;

import java.io.IOException;

public class d0_2 extends IOException {
    public d0_2(String message, Throwable cause) {
        super(message, cause);
    }

    /** Creates the exception for a malformed container. */
    public static d0_2 a(Throwable cause, String message) {
        return new d0_2(message, cause);
    }
}
