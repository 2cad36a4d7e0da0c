/*
 * Checks live location sharing from a chat. The menu asks for the fine-location permission, and
 * granting it starts the streaming service. Positions simulated on the shadow location manager are
 * expected in the core's lastLocation as latitude, longitude and accuracy. Stopping from the chat
 * and withdrawing the permission are each checked by reporting one more position and seeing
 * lastLocation unchanged. Robolectric only records the service start, so the service is built by
 * hand from the recorded intent.
 */
package org.thoughtcrime.securesms.geolocation;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.b44t.messenger.DcContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.ConversationListActivityTest;
import org.thoughtcrime.securesms.R;

import java.util.concurrent.TimeUnit;

import static app.calls.control.CallControllerTest.menu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The chat starts live location (after asking for the permission); the device's positions reach the chat core until it is stopped there, or the permission is taken back. */
@RunWith(RobolectricTestRunner.class)
public class LocationStreamingServiceTest {
  /**
   * A GPS position with 5 m accuracy, stamped with both the wall-clock time and the
   * elapsed-realtime clock at this moment. The accuracy is the third value the test expects in
   * lastLocation.
   */
  static Location at(double latitude, double longitude) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAccuracy(5f);
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    return location;
  }

  /** The device reports positions (latitude, longitude pairs), two seconds apart, in one batch. */
  static void report(ShadowLocationManager device, double... coordinates) {
    // Coordinates are read in pairs, so an odd trailing value is dropped. For 48.1, 11.5, 48.2,
    // 11.6, two positions are built.
    Location[] positions = new Location[coordinates.length / 2];
    for (int i = 0; i < positions.length; i++) {
      // Advances the looper clock 2 s before each position, so every position is stamped later
      // than the one before.
      ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
      positions[i] = at(coordinates[2 * i], coordinates[2 * i + 1]);
    }
    device.simulateLocation(LocationManager.GPS_PROVIDER, positions);
    // Runs the main looper so that callbacks posted by the delivery have run before the caller
    // checks.
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void streamsTheDevicesPositionsFromTheChatUntilStopped() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    DcContext dc = ConversationListActivityTest.configuredAccount();
    int chatId = dc.createChatByContactId(dc.createContact("bob@mail.example", "Bob"));
    ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, new Intent().putExtra("chat_id", chatId)).setup().get();

    menu(chat, "Share live location");
    assertEquals("the permission is asked first", Manifest.permission.ACCESS_FINE_LOCATION,
        shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
    assertNull(shadowOf(app).getNextStartedService());
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    chat.onRequestPermissionsResult(shadowOf(chat).getLastRequestedPermission().requestCode,
        new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
    Intent start = shadowOf(app).getNextStartedService();
    assertEquals(LocationStreamingService.class.getName(), start.getComponent().getClassName());
    // create() runs onCreate only, and the test relies on the service being registered for updates
    // after that alone.
    ServiceController<LocationStreamingService> service = Robolectric.buildService(LocationStreamingService.class, start).create();

    ShadowLocationManager device = shadowOf(app.getSystemService(LocationManager.class));
    report(device, 52.52, 13.405);
    assertArrayEquals(new float[] {52.52f, 13.405f, 5f}, dc.lastLocation, 0f);
    report(device, 48.1, 11.5, 48.2, 11.6);
    // Of a batch, only the last position remains in lastLocation.
    assertArrayEquals(new float[] {48.2f, 11.6f, 5f}, dc.lastLocation, 0f);

    // stopped from the chat: the updates are removed, a later position is not passed on
    menu(chat, "Stop sharing location");
    // Stopping from the chat asks the system to stop the same component. Destroying the controller
    // then runs onDestroy, which Robolectric does not do on its own.
    assertEquals(start.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
    service.destroy();
    report(device, 1, 2);
    assertEquals(48.2f, dc.lastLocation[0], 0f);

    // the permission is taken back and the system restarts the service: it streams nothing
    shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    // Uses the same start intent as before, now with the permission denied.
    ServiceController<LocationStreamingService> restarted = Robolectric.buildService(LocationStreamingService.class, start).create();
    report(device, 10, 20);
    assertEquals(48.2f, dc.lastLocation[0], 0f);
    restarted.destroy();
  }
}
