package app.ui;

import java.io.IOException;

/**
 * A request to the account server that failed on the network, so it may be retried or sent to
 * the fallback host. The message is meant for the user.
 */
public class ApiException extends IOException {
    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }
}
