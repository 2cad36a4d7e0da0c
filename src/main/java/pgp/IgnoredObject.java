package pgp;

/** A packet that carries no key data (padding, tag 21, or private/experimental tags 60-63). */
public final class IgnoredObject {
    public final int tag;

    public IgnoredObject(int tag) {
        this.tag = tag;
    }
}
