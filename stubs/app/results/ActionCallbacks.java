// Stand-in for the bundled media library: receives one event.
package app.results;

public interface ActionCallbacks {
    void onEvent(Object event);
}
