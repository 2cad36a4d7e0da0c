// Stand-in for the location service's LocationListener.
package tracking;

import android.location.Location;

/** Told of a new location. */
public interface LocationListener {
    void onLocation(Location location);
}
