/*
 * Starts location updates from a WorkerHolder source when the service is created and stops them
 * when it is destroyed; the static helpers start and stop the service. Each update is stored in
 * lastLocation and passed to the account's DcContext as latitude, longitude and accuracy. running
 * is set in onCreate and cleared in onDestroy.
 */
package org.thoughtcrime.securesms.geolocation;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;

import accounts.AccountHolder;
import app.processing.WorkerHolder;
import geo.LocationListener;

/** Runs while a chat streams the user's location: takes fused location updates and hands each position to the chat core. */
public class LocationStreamingService extends Service implements LocationListener {
    public static Location lastLocation;
    /** Whether the service runs, so the chat offers to stop it. */
    public static volatile boolean running;
    private WorkerHolder source;

    public static void start(Context context) {
        context.startService(new Intent(context, LocationStreamingService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, LocationStreamingService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        source = new WorkerHolder(14);
        source.startUpdates(this, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Latitude and longitude are narrowed from double to float for setLocation.
        AccountHolder.getContext(this).setLocation((float) location.getLatitude(), (float) location.getLongitude(), location.getAccuracy());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent is
        // not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        source.stopUpdates();
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; callers use start and stop.
        return null;
    }
}
