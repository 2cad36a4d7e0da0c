package app.ui;

import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Test accounts: registered on the stub server, configured in the app; and waiting for background work. */
public final class TestAccounts {
  public static JSONObject login(String addr) throws Exception {
    return new JSONObject().put("address", addr).put("password", "pass-" + addr);
  }

  /** Calls the stub server as the account's other device would. */
  public static JSONObject call(String path, String addr, String field, Object value) throws Exception {
    return com.bumptech.glide.c_2.I(path, value == null ? login(addr) : login(addr).put(field, value)).body;
  }

  public static DcContext configure(DcContext dc, String addr, boolean register) throws Exception {
    if (register) {
      assertEquals(0, com.bumptech.glide.c_2.I("/register", login(addr)).error);
    }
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
