package app.backup;

/** The preferred account as last saved: its id, address and key hash, each possibly unset. */
public final class KeyParseException {
    public final int accountId;
    public final String address;
    public final String secretHash;

    public KeyParseException(int accountId, String address, String secretHash) {
        this.accountId = accountId;
        this.address = address;
        this.secretHash = secretHash;
    }
}
