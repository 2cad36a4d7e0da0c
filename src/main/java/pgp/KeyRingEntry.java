package pgp;

/** One secret key or subkey of a ring, with its public part. */
public final class KeyRingEntry {
    public final PublicKey publicKey;

    public KeyRingEntry(PublicKey publicKey) {
        this.publicKey = publicKey;
    }
}
