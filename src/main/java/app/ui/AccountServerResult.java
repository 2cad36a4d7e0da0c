package app.ui;

/**
 * Answer of the account server's requests (account deletion, recovery e-mail binding): success,
 * the server's error message, and the token it issued.
 */
public final class AccountServerResult {
    public final int kind;
    public boolean success;
    public String error;
    public String token;

    public AccountServerResult(int kind) {
        this.kind = kind;
    }
}
