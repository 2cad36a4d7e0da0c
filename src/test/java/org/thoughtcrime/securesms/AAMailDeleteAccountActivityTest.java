package org.thoughtcrime.securesms;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ui.ServerApi;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** B6: account deletion on the server: a code is requested for the account's address, then checked. */
@RunWith(RobolectricTestRunner.class)
public class AAMailDeleteAccountActivityTest {
  @After
  public void stopServer() {
    AppServer.stop();
  }

  @Test
  public void requestsADeletionCodeOnlyForARegisteredAccount() throws Exception {
    AppServer.start();
    AAMailEmailManageBindActivityTest.configured("erin@mail.example", "erin-pass-1");
    AAMailDeleteAccountActivity screen = Robolectric.buildActivity(AAMailDeleteAccountActivity.class).setup().get();
    EditText code = screen.findViewById(R.id.delete_account_code);
    screen.findViewById(R.id.delete_account_confirm).performClick();
    assertEquals("请先发送验证码", ShadowToast.getTextOfLatestToast());

    screen.findViewById(R.id.delete_account_send_code).performClick();
    assertEquals("no such account", AAMailEmailManageBindActivityTest.waitForToast("请先发送验证码"));
    assertNull(screen.verificationId);
    assertTrue(screen.findViewById(R.id.delete_account_send_code).isEnabled());

    String body = new JSONObject().put("address", "erin@mail.example").put("password", "erin-pass-1").toString();
    assertTrue(ServerApi.postWithRetry("erin@mail.example", body, false).success);
    screen.findViewById(R.id.delete_account_send_code).performClick();
    assertEquals(screen.getString(R.string.verification_code_sent), AAMailEmailManageBindActivityTest.waitForToast("no such account"));
    assertTrue(AppServer.mailbox.get("erin@mail.example").endsWith(screen.verificationId));

    code.setText(" 12345 ");
    screen.findViewById(R.id.delete_account_confirm).performClick();
    assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
    code.setText("123456");
    screen.findViewById(R.id.delete_account_confirm).performClick();
    assertEquals("测试版本：未调用服务器注销接口", ShadowToast.getTextOfLatestToast());
  }
}
