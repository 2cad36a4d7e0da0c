package app.ui;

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

/** G1: the account sync takes over the server nickname or uploads a real one (6 h cooldown) and merges contact notes. */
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
}
