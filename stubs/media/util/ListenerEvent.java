// Stand-in for the bundled media library: one event delivered to a listener.
package media.util;

public interface ListenerEvent {
    void onResult(Object listener);
}
