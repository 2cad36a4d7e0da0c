// Stand-in for the bundled media library: wraps a snapshot of items.
package media;

public final class ResultHolder {
    public final ItemSnapshot delegate;

    public ResultHolder(ItemSnapshot delegate) {
        this.delegate = delegate;
    }

    public ItemSnapshot getDelegate() {
        return delegate;
    }
}
