package app.ui;

import android.content.Context;

import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import accounts.AccountHolder;
import server.AppServer;

import static app.ui.TestAccounts.call;
import static org.junit.Assert.assertEquals;

/** G1: the account sync takes over the server nickname or uploads a real one (6 h cooldown) and merges contact notes. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTaskTest {
  static final String ME = "alice@mail.example";
  Context context = RuntimeEnvironment.getApplication();

  @After
  public void stopServer() {
    AppServer.stop();
  }

  /** Runs the account sync, optionally six hours later (process clock and stored stamps). */
  void sync(int id, boolean later) {
    if (later) {
      ShadowSystemClock.advanceBy(Duration.ofHours(6).plusSeconds(1));
      long before = System.currentTimeMillis() - Duration.ofHours(6).plusSeconds(1).toMillis();
      context.getSharedPreferences("aamail_profile_sync", Context.MODE_PRIVATE).edit()
          .putLong("last_profile_" + id, before).putLong("last_notes_" + id, before).commit();
    }
    new AccountSyncTask(context, id, "start", 0).run();
  }

  String serverName() throws Exception {
    return call("/profile", ME, null, null).getString("displayname");
  }

  @Test
  public void syncsNicknameWithCooldownAndContactNotes() throws Exception {
    AppServer.start();
    DcContext dc = TestAccounts.configure(AccountHolder.getContext(context), ME, true);
    int id = dc.getAccountId();
    dc.setConfig("displayname", "alice"); // the address's own name counts as no nickname
    dc.createContact("bob@mail.example", "Bobby");
    call("/contact-notes", ME, "set", new JSONObject().put("carol@mail.example", "Carol C"));
    sync(id, false);
    assertEquals("", serverName());
    assertEquals("Carol C", dc.getContact(dc.lookupContactIdByAddr("carol@mail.example")).getName());
    assertEquals("Bobby", call("/contact-notes", ME, null, null).getJSONObject("notes").getString("bob@mail.example"));

    dc.setConfig("displayname", "Alice Liddell");
    sync(id, false);
    assertEquals("nothing within 6 h", "", serverName());
    sync(id, true);
    assertEquals("Alice Liddell", serverName());

    call("/profile", ME, "displayname", "Alice L.");
    call("/contact-notes", ME, "set", new JSONObject().put("bob@mail.example", "Bob B"));
    sync(id, true);
    assertEquals("the server's nickname wins", "Alice L.", dc.getConfig("displayname"));
    assertEquals("Bob B", dc.getContact(dc.lookupContactIdByAddr("bob@mail.example")).getName());
  }
}
