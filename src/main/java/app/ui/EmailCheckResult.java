package app.ui;

/**
 * Answer of ServerApi.checkEmailExists: whether the check ran, whether the address is taken, and
 * the server's message.
 */
public final class EmailCheckResult {
    public boolean success;
    public boolean exists;
    public String message;
}
