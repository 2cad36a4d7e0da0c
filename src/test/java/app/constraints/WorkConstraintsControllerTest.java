/*
 * Checks WorkConstraintsController on real Trackers while shadowed connectivity and sticky battery
 * and storage broadcasts change the device's state. Three specs ask for network, for charging plus
 * storage, or for nothing. finish runs the completion that ConstraintTrackingWorker goes through
 * after its delegate, via DispatchTask kind 20. With unmet constraints it yields a RetryResult;
 * otherwise it yields the delegate's value.
 */
package app.constraints;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.media.DispatchTask;
import futures.SettableResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Work waits while a condition it asks for (network, charging, storage) is not met. */
@RunWith(RobolectricTestRunner.class)
public class WorkConstraintsControllerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

  private void network(boolean connected, boolean validated) {
    // A disconnected device reports no active network info at all.
    shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    if (validated) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    // Capabilities attach to whatever network is now active; being validated is set apart from
    // being connected.
    shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
  }

  /** Runs the worker's completion as the constraint-tracking worker does once its delegate finished. */
  private Object finish(WorkConstraintsController controller, WorkSpec spec) throws Exception {
    ConstraintTrackingWorker worker = new ConstraintTrackingWorker();
    worker.future = new SettableResult();
    // Computed before the task runs, since the task reads this flag to choose between retry and
    // the delegate's result.
    worker.areConstraintsUnmet = !controller.isUnconstrained(spec);
    SettableResult delegate = new SettableResult();
    // The delegate is already complete and names the spec, so the returned value shows whose
    // result came through.
    delegate.set("uploaded " + spec.id);
    new DispatchTask(20, worker, delegate).run();
    // For example, sync with no network yields a RetryResult, and once validated it yields
    // "uploaded sync".
    return worker.future.get();
  }

  @Test
  public void workWaitsUntilItsConstraintsAreMet() throws Exception {
    WorkConstraintsController controller = new WorkConstraintsController(new Trackers(app));
    WorkSpec sync = new WorkSpec("sync", new Constraints(NetworkType.CONNECTED, false, false, false));
    // Backup sets two of the three flags; the assertions below show that it waits on charging and
    // on storage.
    WorkSpec backup = new WorkSpec("backup", new Constraints(NetworkType.NOT_REQUIRED, true, false, true));
    WorkSpec plain = new WorkSpec("cleanup", new Constraints(NetworkType.NOT_REQUIRED, false, false, false));

    network(false, false);
    assertFalse(controller.isUnconstrained(sync));
    assertEquals(results.RetryResult.class, finish(controller, sync).getClass());
    // A spec with no requirements runs even while offline.
    assertTrue(controller.isUnconstrained(plain));
    // A connection the system has not validated yet still holds network work back.
    network(true, false);
    assertFalse(controller.isUnconstrained(sync));
    network(true, true);
    assertTrue(controller.isUnconstrained(sync));
    assertEquals("uploaded sync", finish(controller, sync));

    // The intent is sticky, so the battery tracker reads it even though it was sent before the
    // check; discharging at 80 % holds backup back.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    assertFalse(controller.isUnconstrained(backup));
    app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING).putExtra(BatteryManager.EXTRA_LEVEL, 80));
    assertTrue(controller.isUnconstrained(backup));
    // Low storage holds backup back again even while charging, though plain cleanup still
    // finishes.
    app.sendStickyBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
    assertFalse(controller.isUnconstrained(backup));
    assertEquals("uploaded cleanup", finish(controller, plain));
  }
}
