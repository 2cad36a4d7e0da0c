package app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest.configured;

/** B7: nickname upload (not of an automatic one), profile sync from the server, the "login invalid" notice. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTaskTest {
  @After
  public void stopServer() {
    AppServer.stop();
  }

  @Test
  public void uploadsRealNicknamesSyncsAndNotifies() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    AppServer.start();
    String body = new JSONObject().put("address", "alice@mail.example").put("password", "alice-pass").toString();
    assertTrue(ServerApi.postWithRetry("alice@mail.example", body, false).success);
    DcContext dc = configured("alice@mail.example", "alice-pass");
    int id = dc.getAccountId();
    AaMailProfileSync.setPendingUpload(id, app, true);

    new AccountSyncTask(app, id, "aamail23", 1).run();
    assertEquals("", AaMailProfileSync.fetchServerNickname(app, dc));
    assertFalse(app.getSharedPreferences("aamail_profile_sync", 0).contains("pending_" + id));
    new AccountSyncTask(app, id, "Alice A.", 1).run();
    assertEquals("Alice A.", AaMailProfileSync.fetchServerNickname(app, dc));

    dc.setConfig("displayname", "Old name");
    new AccountSyncTask(app, id, "resume", 0).run();
    assertEquals("Alice A.", dc.getConfig("displayname"));

    new AccountSyncTask(app, id, "Alice A.", 2).run();
    Notification notice = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    assertEquals("Alice A.", notice.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("账号登录已失效，请用账号密钥重新登录", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
  }
}
