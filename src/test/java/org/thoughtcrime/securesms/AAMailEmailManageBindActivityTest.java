/*
 * Tests the screen that moves an account's login to a new e-mail address against the local app
 * server, and holds helpers the other screen tests import. configured registers an address and
 * configures the current account, until polls a condition while running the main looper, and
 * toastAfter waits for a new toast. One test has a too-short password refused before a valid one
 * moves the address both on the device and on the server. One checks that an unreadable stored
 * password closes the progress dialog, and one that each address change registers for push and
 * keeps a known token.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.widget.EditText;

import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import accounts.AccountHolder;
import app.ui.ServerApi;
import org.thoughtcrime.securesms.notifications.FcmReceiveService;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Changing the login e-mail on the server rewrites the account's address and password. */
@RunWith(RobolectricTestRunner.class)
public class AAMailEmailManageBindActivityTest {
  @After
  public void stopServer() {
    AppServer.stop();
  }

  /** Configures the selected account. */
  public static DcContext configured(String addr, String pw) throws Exception {
    // Works on whichever account AccountHolder currently returns; the address and password are
    // first registered with TestAccounts so configure() can log in.
    DcContext dc = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    app.ui.TestAccounts.register(addr, pw);
    dc.setConfig("addr", addr);
    dc.setConfig("mail_pw", pw);
    dc.configure();
    // configure() finishes in the background, so completion is polled for.
    until(() -> dc.isConfigured() == 1);
    return dc;
  }

  /** Idles the main looper until done, for up to 5 s. */
  public static void until(BooleanSupplier done) throws InterruptedException {
    // 250 rounds of idling the main looper and sleeping 20 ms give the 5 s limit; callbacks posted
    // to the main thread run during the idles.
    for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    // If the condition never held, this assertion fails the test instead of letting it carry on.
    assertTrue(done.getAsBoolean());
  }

  /** The next toast text other than before. */
  public static String toastAfter(String before) throws InterruptedException {
    // With before null, equals(null) is false, so any toast ends the wait; otherwise a toast with
    // the same text as before keeps it waiting.
    until(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(before));
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void changesTheAddressAfterAShortPasswordIsRefused() throws Exception {
    AppServer.start();
    String body = new JSONObject().put("address", "alice@mail.example").put("password", "old-pass-1").toString();
    // Registers the old address on the server, so the later change has an account to move.
    assertTrue(ServerApi.postWithRetry("alice@mail.example", body, false).success);
    DcContext dc = configured("alice@mail.example", "old-pass-1");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAMailEmailManageBindActivity.class).putExtra("new_email", "bob@mail.example");
    AAMailEmailManageBindActivity screen = Robolectric.buildActivity(AAMailEmailManageBindActivity.class, intent).setup().get();
    EditText newPassword = screen.findViewById(R.id.bind_new_password);
    newPassword.setText("123");
    screen.findViewById(R.id.bind_submit).performClick();
    // The server's refusal is shown as the toast, and the local address stays unchanged.
    assertEquals("invalid address or password", toastAfter(null));
    assertEquals("alice@mail.example", dc.getConfig("configured_addr"));

    newPassword.setText("new-pass-2");
    screen.findViewById(R.id.bind_submit).performClick();
    assertEquals("修改成功", toastAfter("invalid address or password"));
    // RESULT_OK (-1) once the change succeeded.
    assertEquals(-1, shadowOf(screen).getResultCode());
    assertEquals("bob@mail.example", dc.getConfig("configured_addr"));
    assertEquals("new-pass-2", dc.getConfig("mail_pw"));
    // The server now knows only the new address.
    assertTrue(ServerApi.checkEmailExists("bob@mail.example").exists);
    assertFalse(ServerApi.checkEmailExists("alice@mail.example").exists);
  }

  @Test
  public void anUnreadablePasswordDismissesTheProgress() {
    AAMailEmailManageBindActivity screen = Robolectric.buildActivity(AAMailEmailManageBindActivity.class).setup().get();
    screen.sentCode = "123456"; // sent before the stored password went missing
    ((EditText) screen.findViewById(R.id.bind_email)).setText("bob@mail.example");
    ((EditText) screen.findViewById(R.id.bind_code)).setText("123456");
    screen.findViewById(R.id.bind_submit).performClick();
    // With no account configured the current password cannot be read; the screen must say so and
    // close its progress dialog.
    assertEquals("无法读取当前帐号密码", ShadowToast.getTextOfLatestToast());
    assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
  }

  /** Changes the login address of the configured account on the bind screen. */
  private static void change(String to, String pw) throws Exception {
    // Clears earlier toasts, so toastAfter(null) below waits for this change's own result.
    ShadowToast.reset();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAMailEmailManageBindActivity.class).putExtra("new_email", to);
    AAMailEmailManageBindActivity screen = Robolectric.buildActivity(AAMailEmailManageBindActivity.class, intent).setup().get();
    ((EditText) screen.findViewById(R.id.bind_new_password)).setText(pw);
    screen.findViewById(R.id.bind_submit).performClick();
    assertEquals("修改成功", toastAfter(null));
  }

  /**
   * A changed address registers for push, which starts the push library (storing the proxy
   * notification setting) and stores the installation's token; a known token is kept.
   */
  @Test
  public void registersForPushAfterAnAddressChange() throws Exception {
    AppServer.start();
    FcmReceiveService.onNewToken(null);
    String body = new JSONObject().put("address", "carol@mail.example").put("password", "old-pass-1").toString();
    assertTrue(ServerApi.postWithRetry("carol@mail.example", body, false).success);
    configured("carol@mail.example", "old-pass-1");
    change("dave@mail.example", "new-pass-2");
    // Registration happens after the change reports success, so the static flag is polled.
    until(() -> FcmReceiveService.registered);
    String token = FcmReceiveService.token;
    // The stored token is the one the messaging library hands out for this installation.
    assertEquals(new com.google.firebase.messaging.FirebaseMessaging().blockingGetToken(), token);
    assertTrue(app.account.AppUtil.getFirebaseMessagingPrefs(RuntimeEnvironment.getApplication()).getBoolean("proxy_notification_initialized", false));
    assertEquals("com.google.android.gms", RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class).getNotificationDelegate());

    ShadowLog.clear();
    // Resetting the flag and the log makes the next wait, and the first log entry read below,
    // belong to the second change only.
    FcmReceiveService.registered = false;
    change("erin@mail.example", "new-pass-3");
    until(() -> FcmReceiveService.registered);
    assertEquals(token, FcmReceiveService.token);
    // The second registration finds a token already there and logs that instead of fetching a new
    // one.
    assertEquals("FCM already registered", ShadowLog.getLogsForTag("FcmReceiveService").get(0).msg);
    FcmReceiveService.onNewToken(null);
  }
}
