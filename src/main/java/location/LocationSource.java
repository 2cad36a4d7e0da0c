package location;

import geo.LocationListener;

import org.thoughtcrime.securesms.geolocation.LocationStreamingService;

/** Starts position updates for the streaming service, delivered to the listener. */
public interface LocationSource {
    void startUpdates(LocationStreamingService service, LocationListener listener);
}
