package app.ui;

/** Outcome of deleting the account on the server, as the profile screen reports it; message is the server's error, or null. */
public final class LogoutResult {
    public final String message;

    public LogoutResult(String message) {
        this.message = message;
    }
}
