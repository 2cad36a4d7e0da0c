package keybase;

/**
 * Base of the parsed key parameters: says whether they are a private or a public key.
 */
public abstract class KeyInfoBase {

    public final boolean isPrivate;

    protected KeyInfoBase(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
