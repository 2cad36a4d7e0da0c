package org.thoughtcrime.securesms;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import accounts.AccountHolder;
import app.ui.ServerApi;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B5: changing the login e-mail on the server rewrites the account's address and password. */
@RunWith(RobolectricTestRunner.class)
public class AAMailEmailManageBindActivityTest {
  @After
  public void stopServer() {
    AppServer.stop();
  }

  public static DcContext configured(String addr, String pw) throws Exception {
    DcContext dcContext = AccountHolder.getContext(RuntimeEnvironment.getApplication());
    dcContext.setConfig("addr", addr);
    dcContext.setConfig("mail_pw", pw);
    dcContext.configure();
    for (int i = 0; i < 250 && dcContext.isConfigured() != 1; i++) {
      Thread.sleep(20);
    }
    return dcContext;
  }

  public static String waitForToast(String before) throws InterruptedException {
    for (int i = 0; i < 400; i++) {
      ShadowLooper.idleMainLooper();
      String text = ShadowToast.getTextOfLatestToast();
      if (text != null && !text.equals(before)) {
        return text;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("no message shown");
  }

  @Test
  public void changesTheAddressAfterAShortPasswordIsRefused() throws Exception {
    AppServer.start();
    String body = new JSONObject().put("address", "alice@mail.example").put("password", "old-pass-1").toString();
    assertTrue(ServerApi.postWithRetry("alice@mail.example", body, false).success);
    DcContext dcContext = configured("alice@mail.example", "old-pass-1");

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAMailEmailManageBindActivity.class)
        .putExtra("new_email", "bob@mail.example");
    AAMailEmailManageBindActivity activity = Robolectric.buildActivity(AAMailEmailManageBindActivity.class, intent).setup().get();
    EditText newPassword = activity.findViewById(R.id.bind_new_password);
    newPassword.setText("123");
    activity.findViewById(R.id.bind_submit).performClick();
    assertEquals("invalid address or password", waitForToast(null));
    assertFalse(activity.isFinishing());
    assertEquals("alice@mail.example", dcContext.getConfig("configured_addr"));

    newPassword.setText("new-pass-2");
    activity.findViewById(R.id.bind_submit).performClick();
    assertEquals("修改成功", waitForToast("invalid address or password"));
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("bob@mail.example", dcContext.getConfig("configured_addr"));
    assertEquals("new-pass-2", dcContext.getConfig("mail_pw"));
    assertTrue(ServerApi.checkEmailExists("bob@mail.example").exists);
    assertFalse(ServerApi.checkEmailExists("alice@mail.example").exists);
  }
}
