package app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest.configured;

/**
 * G1: the account sync takes over the server nickname or uploads a real one (6 h cooldown) and merges contact notes.
 * B7: no upload of an automatic nickname, profile sync from the server, the "login invalid" notice.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTaskTest {
  @After
  public void stopServer() {
    AppServer.stop();
  }

  static JSONObject server(String path, String field, Object value) throws Exception {
    JSONObject body = ContactSyncTest.auth();
    if (value != null) {
      body.put(field, value);
    }
    return com.bumptech.glide.c_2.I(path, body).body;
  }

  /** Six hours pass: on the process clock and for the stored stamps. */
  static void sixHoursPass(Context context, int id) {
    ShadowSystemClock.advanceBy(Duration.ofHours(6).plusSeconds(1));
    SharedPreferences prefs = context.getSharedPreferences("aamail_profile_sync", Context.MODE_PRIVATE);
    long before = System.currentTimeMillis() - Duration.ofHours(6).plusSeconds(1).toMillis();
    prefs.edit().putLong("last_profile_" + id, before).putLong("last_notes_" + id, before).commit();
  }

  @Test
  public void syncsNicknameWithCooldownAndContactNotes() throws Exception {
    Context context = RuntimeEnvironment.getApplication();
    DcContext dc = ContactSyncTest.configuredAccount(context);
    int id = dc.getAccountId();
    dc.setConfig("displayname", "alice"); // the address's own name counts as no nickname
    dc.createContact("bob@mail.example", "Bobby");
    server("/contact-notes", "set", new JSONObject().put("carol@mail.example", "Carol C"));

    new AccountSyncTask(context, id, "start", 0).run();
    assertEquals("", server("/profile", null, null).getString("displayname"));
    assertEquals("Carol C", dc.getContact(dc.lookupContactIdByAddr("carol@mail.example")).getName());
    assertEquals("Bobby", server("/contact-notes", null, null).getJSONObject("notes").getString("bob@mail.example"));

    dc.setConfig("displayname", "Alice Liddell");
    new AccountSyncTask(context, id, "start", 0).run();
    assertEquals("within 6 h nothing is synced", "", server("/profile", null, null).getString("displayname"));

    sixHoursPass(context, id);
    new AccountSyncTask(context, id, "start", 0).run();
    assertEquals("Alice Liddell", server("/profile", null, null).getString("displayname"));

    server("/profile", "displayname", "Alice L.");
    server("/contact-notes", "set", new JSONObject().put("bob@mail.example", "Bob B"));
    sixHoursPass(context, id);
    new AccountSyncTask(context, id, "start", 0).run();
    assertEquals("the server's nickname wins", "Alice L.", dc.getConfig("displayname"));
    assertEquals("Bob B", dc.getContact(dc.lookupContactIdByAddr("bob@mail.example")).getName());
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
