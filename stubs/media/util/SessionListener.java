// Stand-in for the bundled media library: told once a batch of events was delivered to a listener.
package media.util;

public interface SessionListener {
    void attachSink(Object listener, EventSet events);
}
