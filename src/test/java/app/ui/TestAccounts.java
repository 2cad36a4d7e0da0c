package app.ui;

import app.net.ApiClient;
import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import server.AppServer;

import static org.junit.Assert.assertTrue;

/** Test accounts: registered on the stub server, configured in the app; and waiting for background work. */
public final class TestAccounts {
  public static JSONObject login(String addr) throws Exception {
    return new JSONObject().put("address", addr).put("password", "pass-" + addr);
  }

  /** Calls the stub server as the account's other device would. */
  public static JSONObject call(String path, String addr, String field, Object value) throws Exception {
    return ApiClient.call(path, value == null ? login(addr) : login(addr).put(field, value)).body;
  }

  /**
   * Registers the account on the stub server, which the core logs in at; starts the server when
   * none runs (the test class stops it). An address the server already holds keeps its password.
   */
  public static void register(String addr, String password) {
    try {
      if (System.getProperty("server.mail.example") == null) {
        AppServer.start();
      }
      ApiClient.call("/register", new JSONObject().put("address", addr).put("password", password));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  public static DcContext configure(DcContext dc, String addr) throws Exception {
    register(addr, "pass-" + addr);
    dc.setConfig("addr", addr);
    dc.setConfig("mail_pw", "pass-" + addr);
    dc.configure();
    waitFor(() -> dc.isConfigured() == 1);
    return dc;
  }

  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    waitFor(done, 10);
  }

  /** Idles the main looper until done, for at most the given seconds. */
  public static void waitFor(BooleanSupplier done, int seconds) throws InterruptedException {
    for (int i = 0; !done.getAsBoolean(); i++) {
      assertTrue("timed out", i < seconds * 50);
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
  }
}
