/*
 * Drives the settings screen's version row against the test app server to check the manual update
 * flow from tap to installer intent. Taps are timed on the Robolectric clock, so advancing it
 * between taps breaks a tap series. UpdateChecker.checkingUpdate is the flag the test polls to
 * learn whether a check is running or done. Between checks the test publishes first an older
 * release, then a newer one whose bytes are compared with the downloaded file.
 */
package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import app.ui.UpdateChecker;
import server.AppServer;

import static app.ui.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version row shows the app's version; three quick taps on it start a manual update check; an older release is up to date, a newer one is downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInstallTest {
  /**
   * JUnit runs this after each test even when an assertion fails, so the server the test started
   * is stopped.
   */
  @After
  public void stopServer() {
    AppServer.stop();
  }

  @Test
  public void threeTapsCheckThenDownloadAndInstallTheNewRelease() throws Exception {
    AppServer.start();
    Activity settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    TextView version = settings.findViewById(R.id.pref_version);
    assertEquals("Version 1.0", version.getText().toString());
    version.performClick();
    version.performClick();
    // 2.5 s after the second tap, the third tap begins a new series. Only with the fourth and
    // fifth taps does that series reach three quick taps.
    ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
    version.performClick();
    assertFalse("taps more than 2 s apart start nothing", UpdateChecker.checkingUpdate);
    version.performClick();
    version.performClick();
    assertTrue(UpdateChecker.checkingUpdate);
    waitFor(() -> !UpdateChecker.checkingUpdate);
    assertEquals("no release on the server", "检查更新失败，请稍后重试", ShadowToast.getTextOfLatestToast());

    AppServer.publishRelease("0.9", 90, 50, "Older", new byte[] {1});
    for (int i = 0; i < 3; i++) {
      version.performClick();
    }
    waitFor(() -> !UpdateChecker.checkingUpdate);
    assertEquals("an older release", "已是最新版本", ShadowToast.getTextOfLatestToast());

    // Seed 7 makes the 200 000 random bytes repeatable. They are compared byte for byte with the
    // file the app writes.
    byte[] apk = new byte[200_000];
    new Random(7).nextBytes(apk);
    AppServer.publishRelease("2.1.0", 210, 100, "Fixes", apk);
    for (int i = 0; i < 3; i++) {
      version.performClick();
    }
    waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
    AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Fixes", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
    offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // A one-element array lets the lambda store the intent it finds while the captured variable
    // stays effectively final.
    Intent[] install = new Intent[1];
    waitFor(() -> (install[0] = shadowOf(settings).getNextStartedActivity()) != null);
    assertEquals(Intent.ACTION_VIEW, install[0].getAction());
    assertEquals("application/vnd.android.package-archive", install[0].getType());
    assertEquals("org.thoughtcrime.securesms.fileprovider", install[0].getData().getAuthority());
    assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    // Looks in the external cache when there is one, and otherwise in the internal cache.
    File cache = settings.getExternalCacheDir() != null ? settings.getExternalCacheDir() : settings.getCacheDir();
    assertArrayEquals(apk, Files.readAllBytes(new File(cache, "update/aamail.apk").toPath()));
  }
}
