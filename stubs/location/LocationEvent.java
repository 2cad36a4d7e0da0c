// Stand-in for the bundled libraries' listener wrappers: kind 0 hands fused location updates to
// the app's location listener; the media session's transport controls (kind 2) extend it.
package location;

import android.location.Location;

public class LocationEvent implements com.google.android.gms.location.LocationListener {
    public final Object listener;
    public final int kind;

    public LocationEvent(Object listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void onLocationChanged(Location location) {
        ((geo.LocationListener) listener).onLocationChanged(location);
    }
}
