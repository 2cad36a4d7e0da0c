package app.ui;

import java.io.IOException;

/**
 * The account server answered with a non-2xx status: the status, its "code" field and its
 * message.
 */
public class ServerResponseException extends IOException {
    public final int status;
    public final String code;

    public ServerResponseException(int status, String code, String message) {
        super(message);
        this.status = status;
        this.code = code;
    }
}
