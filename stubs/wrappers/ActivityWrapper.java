// Stand-in for the bundled libraries' event subscriber.
package wrappers;

public interface ActivityWrapper {
    void deliver(WrappedEvent event);
}
