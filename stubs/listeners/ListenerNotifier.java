// Stand-in for the location service's ListenerHolder.Notifier.
package listeners;

import locations.LocationEvent;

/** Delivers one result to the held listener. */
public interface ListenerNotifier {
    void onLocationResult(LocationEvent locationEvent);
}
