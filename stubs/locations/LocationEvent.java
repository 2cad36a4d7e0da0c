// Stand-in for the location service's listener holder (play-services ListenerHolder).
package locations;

/** Holds the listener a location result is delivered to. */
public final class LocationEvent {
    public final Object listener;

    public LocationEvent(Object listener) {
        this.listener = listener;
    }
}
