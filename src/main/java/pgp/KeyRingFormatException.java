package pgp;

import java.io.IOException;

/** Key data that is not a well-formed OpenPGP key ring. */
public class KeyRingFormatException extends IOException {
    public KeyRingFormatException(String message) {
        super(message);
    }
}
