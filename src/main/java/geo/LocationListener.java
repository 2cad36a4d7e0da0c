package geo;

import android.location.Location;

import java.util.List;

/** Gets the positions a location source reports, one at a time or as a batch. */
public interface LocationListener {
    void onLocationChanged(Location location);

    default void onLocationChanged(List<Location> locations) {
        for (Location location : locations) {
            onLocationChanged(location);
        }
    }
}
