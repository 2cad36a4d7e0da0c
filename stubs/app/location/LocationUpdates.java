// Stand-in for the Play services location library's internals: one registered location request's listener.
package app.location;

import android.location.LocationListener;

public class LocationUpdates {
    public final LocationListener listener;

    public LocationUpdates(LocationListener listener) {
        this.listener = listener;
    }
}
