package app.results;

/**
 * Outcome of a recovery-code check or a login e-mail change: success, or the error to show.
 */
public final class RecoveryResult {
    public boolean success;
    public String error;
}
