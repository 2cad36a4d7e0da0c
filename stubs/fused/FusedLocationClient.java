// Stand-in for Google Play services' fused location client (FusedLocationProviderClient), whose
// Play services host these machines lack: it takes the device's positions from Android's
// LocationManager and carries each through the location library's transport to the listener.
package fused;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.data.DispatchTask;
import app.location.LocationTransport;
import app.location.LocationUpdates;

/** Location updates for listeners: high accuracy from the GPS provider, any other from the network one. */
public class FusedLocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Map<LocationListener, Registration> registrations = new ConcurrentHashMap<>();

    public FusedLocationClient(Context context) {
        this.context = context;
        locationManager = context.getSystemService(LocationManager.class);
    }

    /** Throws SecurityException, as the real client does, while ACCESS_FINE_LOCATION is not granted. */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION permission to request location updates");
        }
        Registration registration = new Registration(listener, looper);
        registrations.put(listener, registration);
        String provider = request.getPriority() == Priority.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        locationManager.requestLocationUpdates(provider, request.getMinUpdateIntervalMillis(),
                request.getMinUpdateDistanceMeters(), registration, looper);
        return Tasks.forResult(null);
    }

    /** Stops the listener's updates; a position already on its way is dropped. */
    public Task<Void> removeLocationUpdates(LocationListener listener) {
        Registration registration = registrations.remove(listener);
        if (registration != null) {
            locationManager.removeUpdates(registration);
            registration.transport.callback = null;
        }
        return Tasks.forResult(null);
    }

    /** Posts LocationManager's positions to the transport: one (DispatchTask 22) or a batch (21). */
    private static final class Registration implements android.location.LocationListener {
        final LocationTransport transport;
        final Handler handler;

        Registration(LocationListener listener, Looper looper) {
            transport = new LocationTransport(new LocationUpdates(listener::onLocationChanged));
            handler = new Handler(looper);
        }

        @Override
        public void onLocationChanged(Location location) {
            handler.post(new DispatchTask(22, transport, location));
        }

        @Override
        public void onLocationChanged(List<Location> locations) {
            handler.post(new DispatchTask(21, transport, locations));
        }
    }
}
