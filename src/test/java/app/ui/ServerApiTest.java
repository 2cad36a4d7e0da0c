/*
 * Runs ServerApi against the in-process stub server. It checks the address lookup before and after
 * registration, and a second registration that fails as a duplicate unless the last argument
 * accepts a taken address. It also checks a lookup when the primary host property points at a
 * closed local port. The @After clears that property, so it cannot leak into later tests.
 */
package app.ui;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.AppServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account server API against the stub server: e-mail check, registration, fallback host. */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {
  @After
  public void stopServer() {
    AppServer.stop();
    System.clearProperty("server.api.service.example");
  }

  @Test
  public void registersOnceAndReportsTheAddressAsTaken() throws Exception {
    AppServer.start();
    String address = "carol@mail.example";
    String body = new JSONObject().put("address", address).put("password", "pass-word-1").toString();
    assertFalse(ServerApi.checkEmailExists(address).exists);
    assertTrue(ServerApi.postWithRetry(address, body, false).success);
    assertTrue(ServerApi.checkEmailExists(address).exists);

    FinderDetector again = ServerApi.postWithRetry(address, body, false);
    assertFalse(again.success);
    assertTrue(ServerApi.isDuplicateAddress(again));
    assertTrue("a taken address is accepted when asked to", ServerApi.postWithRetry(address, body, true).success);
  }

  @Test
  public void fallsBackToTheSecondHostWhenThePrimaryIsDown() throws Exception {
    AppServer.start();
    // Port 1 on loopback normally refuses connections, so the primary host fails at once.
    System.setProperty("server.api.service.example", "http://127.0.0.1:1");
    assertFalse(ServerApi.checkEmailExists("dave@mail.example").exists);
  }
}
