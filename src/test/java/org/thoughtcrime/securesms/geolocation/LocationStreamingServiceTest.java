package org.thoughtcrime.securesms.geolocation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.b44t.messenger.DcContext;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import accounts.AccountHolder;
import app.data.DispatchTask;
import app.location.LocationTransport;
import app.location.LocationUpdates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J3: while the streaming service runs, each position the location service reports reaches the chat core. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationStreamingServiceTest.Fused.class,
    instrumentedPackages = "com.google.android.gms.location.LocationServices")
public class LocationStreamingServiceTest {
  /** The location stand-in: a fused client whose registered listeners the test feeds through the service's transport. */
  @Implements(LocationServices.class)
  public static class Fused {
    static final Map<Object, LocationTransport> registered = new ConcurrentHashMap<>();

    @Implementation
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
      return (FusedLocationProviderClient) Proxy.newProxyInstance(Fused.class.getClassLoader(),
          new Class<?>[] {FusedLocationProviderClient.class}, (proxy, method, args) -> {
            if (method.getName().equals("requestLocationUpdates")) {
              com.google.android.gms.location.LocationListener listener = (com.google.android.gms.location.LocationListener) args[1];
              registered.put(listener, new LocationTransport(new LocationUpdates(listener::onLocationChanged)));
            } else if (method.getName().equals("removeLocationUpdates")) {
              registered.remove(args[0]).callback = null;
            }
            return Tasks.forResult(null);
          });
    }
  }

  static Location at(double latitude, double longitude) {
    Location location = new Location("fused");
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAccuracy(5f);
    return location;
  }

  @Test
  public void streamsPositionsUntilStopped() {
    Application app = RuntimeEnvironment.getApplication();
    DcContext dc = AccountHolder.getContext(app);
    LocationStreamingService.start(app);
    Intent start = shadowOf(app).getNextStartedService();
    ServiceController<LocationStreamingService> service = Robolectric.buildService(LocationStreamingService.class, start).create();
    LocationTransport transport = Fused.registered.values().iterator().next();
    Handler main = new Handler(Looper.getMainLooper());

    main.post(new DispatchTask(22, transport, at(52.52, 13.405)));
    ShadowLooper.idleMainLooper();
    assertArrayEquals(new float[] {52.52f, 13.405f, 5f}, dc.lastLocation, 0f);
    main.post(new DispatchTask(21, transport, Arrays.asList(at(48.1, 11.5), at(48.2, 11.6))));
    ShadowLooper.idleMainLooper();
    assertArrayEquals(new float[] {48.2f, 11.6f, 5f}, dc.lastLocation, 0f);

    // stopped: the updates are removed, a late position is dropped
    LocationStreamingService.stop(app);
    assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    service.destroy();
    assertEquals(0, Fused.registered.size());
    main.post(new DispatchTask(22, transport, at(1, 2)));
    ShadowLooper.idleMainLooper();
    assertEquals(48.2f, dc.lastLocation[0], 0f);
  }
}
