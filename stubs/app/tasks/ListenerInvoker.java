// Stand-in for the bundled media library: one listener event; invoke hands a listener to accept.
package app.tasks;

public interface ListenerInvoker {
    /** Delivers the event to one listener. */
    void accept(Object listener);

    default void invoke(Object listener) {
        accept(listener);
    }
}
