// Stand-in for the bundled media library: wraps a delegate object.
package presentation;

public final class Presenter {
    public final Object delegate;

    public Presenter(Object delegate) {
        this.delegate = delegate;
    }

    public Object getDelegate() {
        return delegate;
    }
}
