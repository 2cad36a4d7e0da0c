// Stand-in for the bundled libraries' event: its type and payload.
package wrappers;

public final class WrappedEvent {
    public final Class type;
    public final Object payload;

    public WrappedEvent(Class type, Object payload) {
        this.type = type;
        this.payload = payload;
    }
}
