/*
 * Checks UpdateChecker.fetchLatestVersion against the stub server. It returns null before any
 * release, then the published name, code and an .apk download URL after publishRelease. It returns
 * null again once the update host property points at a closed local port. The @After stops the
 * server and clears that property.
 */
package app.ui;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import model.ReleaseInfo;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The version check against the update server, and its failure paths. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
  @After
  public void stopServer() {
    AppServer.stop();
    System.clearProperty("server.updates.nimbus.example");
  }

  @Test
  public void fetchesThePublishedReleaseAndNothingWithoutOne() throws Exception {
    AppServer.start();
    assertNull("no release published yet", UpdateChecker.fetchLatestVersion());
    AppServer.publishRelease("2.1.0", 210, 100, "Fixes", new byte[] {1, 2, 3});
    ReleaseInfo info = UpdateChecker.fetchLatestVersion();
    assertEquals("2.1.0", info.versionName);
    assertEquals(210, info.versionCode);
    assertTrue(((String) info.downloadUrl).endsWith(".apk"));
    // The server is stopped and the host moved to a closed port, so this call shows the failure
    // path.
    AppServer.stop();
    System.setProperty("server.updates.nimbus.example", "http://127.0.0.1:1");
    assertNull("unreachable server", UpdateChecker.fetchLatestVersion());
  }
}
