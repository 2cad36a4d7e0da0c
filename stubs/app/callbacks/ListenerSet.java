// Stand-in for the bundled media library: one listener event; applyTo delivers it to a listener.
package app.callbacks;

public interface ListenerSet {
    void applyTo(Object listener);
}
