package app.backup;

/** The preferred account as last saved: its id, address and key hash, each possibly unset. */
public final class PreferredAccount {
    public final int accountId;
    public final String address;
    public final String secretHash;

    public PreferredAccount(int accountId, String address, String secretHash) {
        this.accountId = accountId;
        this.address = address;
        this.secretHash = secretHash;
    }
}
