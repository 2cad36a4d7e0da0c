package app.ui;

/**
 * Outcome of the server's /delete-account: status 0 on success, 1 on failure with the message to
 * show; the HTTP status and the server's "code" as received, and an optional error detail.
 */
public final class DeletionResult {
    public int status;
    public int httpStatus;
    public String code;
    public String message;
    public boolean hasErrorDetail;
    public String errorDetail;
}
