package app.backup;

/**
 * One account as account canonicalization sees it. rank orders duplicates: configured first, then
 * a usable transport, then more stored data.
 */
public final class AccountSnapshot {
    public final int accountId;
    public final String address;
    public final String secretHash;
    public final long dbSize;
    public final boolean configured;
    public final boolean transportUsable;
    public final long rank;
    /** Why this account was picked; set by the canonicalization step that chose it. */
    public String reason;

    public AccountSnapshot(int accountId, String address, String secretHash, long dbSize, boolean configured, boolean transportUsable) {
        this.accountId = accountId;
        this.address = address;
        this.secretHash = secretHash;
        this.dbSize = dbSize;
        this.configured = configured;
        this.transportUsable = transportUsable;
        this.rank = (configured ? 1L << 62 : 0) | (transportUsable ? 1L << 61 : 0) | Math.min(Math.max(dbSize, 0), (1L << 61) - 1);
    }
}
