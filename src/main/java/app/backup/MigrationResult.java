package app.backup;

/** Outcome of the transport pass of the inbox migration for one account. */
public final class MigrationResult {
    /** Some transport of the account passed the hosted-address check. */
    public final boolean aaMailTransport;
    /** A transport's folder override was cleared and written back. */
    public final boolean transportChanged;

    public MigrationResult(boolean aaMailTransport, boolean transportChanged) {
        this.aaMailTransport = aaMailTransport;
        this.transportChanged = transportChanged;
    }
}
