/*
 * Runs AccountSyncTask for a configured account against AppServer and reads the server's profile
 * and contact notes through TestAccounts.call. Before each test the in-memory sync-time maps are
 * cleared, and after it the server is stopped. sync(later) moves both the shadow clock and the
 * stamps stored in aamail_profile_sync past the six-hour cooldown. The last test starts the sync
 * through ConversationListActivity and watches the notification manager.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.net.ApiClient;
import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.thoughtcrime.securesms.ConversationListActivity;

import java.time.Duration;

import accounts.AccountHolder;
import server.AppServer;

import static app.ui.TestAccounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest.configured;

/**
 * The account sync takes over the server nickname or uploads a real one (6 h cooldown) and merges contact notes.
 * No upload of an automatic nickname, profile sync from the server, the "login invalid" notice on a refused login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTaskTest {
  static final String ME = "alice@mail.example";
  Context context = RuntimeEnvironment.getApplication();

  /** A new process: the in-process sync intervals start empty. */
  @Before
  public void freshProcess() {
    // The maps are static and outlive a single test, so without this a sync from an earlier test
    // would hold back the first one here.
    AaMailProfileSync.lastSyncTime.clear();
    ContactNotesSync.lastSyncTimes.clear();
  }

  @After
  public void stopServer() {
    AppServer.stop();
  }

  /** Runs the account sync, optionally six hours later (process clock and stored stamps). */
  void sync(int id, boolean later) {
    if (later) {
      // Six hours and one second, so the last sync lies just past the cooldown.
      ShadowSystemClock.advanceBy(Duration.ofHours(6).plusSeconds(1));
      // Computed after the clock moved, so the stamp is the new time minus 6 h 1 s.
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
    DcContext dc = TestAccounts.configure(AccountHolder.getContext(context), ME);
    int id = dc.getAccountId();
    dc.setConfig("displayname", "alice"); // the address's own name counts as no nickname
    dc.createContact("bob@mail.example", "Bobby");
    call("/contact-notes", ME, "set", new JSONObject().put("carol@mail.example", "Carol C"));
    sync(id, false);
    // The automatic name was not uploaded, so the server still has none.
    assertEquals("", serverName());
    // A note found only on the server becomes the local contact's name, while Bob's local name
    // goes up as a note.
    assertEquals("Carol C", dc.getContact(dc.lookupContactIdByAddr("carol@mail.example")).getName());
    assertEquals("Bobby", call("/contact-notes", ME, null, null).getJSONObject("notes").getString("bob@mail.example"));

    dc.setConfig("displayname", "Alice Liddell");
    sync(id, false);
    assertEquals("nothing within 6 h", "", serverName());
    sync(id, true);
    assertEquals("Alice Liddell", serverName());

    // The server's name and Bob's note change from outside the app before the next sync.
    call("/profile", ME, "displayname", "Alice L.");
    call("/contact-notes", ME, "set", new JSONObject().put("bob@mail.example", "Bob B"));
    sync(id, true);
    assertEquals("the server's nickname wins", "Alice L.", dc.getConfig("displayname"));
    assertEquals("Bob B", dc.getContact(dc.lookupContactIdByAddr("bob@mail.example")).getName());
  }

  @Test
  public void uploadsRealNicknamesAndSyncs() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    AppServer.start();
    String body = new JSONObject().put("address", "alice@mail.example").put("password", "alice-pass").toString();
    // Creates the account on the server before the app configures it.
    assertTrue(ServerApi.postWithRetry("alice@mail.example", body, false).success);
    DcContext dc = configured("alice@mail.example", "alice-pass");
    int id = dc.getAccountId();
    AaMailProfileSync.setPendingUpload(id, app, true);

    // This run uploads nothing and clears the pending flag.
    new AccountSyncTask(app, id, "aamail23", 1).run();
    assertEquals("", AaMailProfileSync.fetchServerNickname(app, dc));
    assertFalse(app.getSharedPreferences("aamail_profile_sync", 0).contains("pending_" + id));
    // A run with a real name and flag 1 uploads that name.
    new AccountSyncTask(app, id, "Alice A.", 1).run();
    assertEquals("Alice A.", AaMailProfileSync.fetchServerNickname(app, dc));

    dc.setConfig("displayname", "Old name");
    // A run with flag 0 takes the server's name over the local one.
    new AccountSyncTask(app, id, "resume", 0).run();
    assertEquals("Alice A.", dc.getConfig("displayname"));
  }

  /** Once the password changed on another device, the chat list's sync posts the "login invalid" notice. */
  @Test
  public void refusedLoginPostsTheLoginInvalidNotice() throws Exception {
    DcContext dc = TestAccounts.configure(AccountHolder.getContext(context), ME);
    dc.setConfig("displayname", "Alice A.");
    // The password changes on the server, so the password the app has stored is refused from now
    // on.
    ApiClient.call("/change-email", TestAccounts.login(ME).put("old_email", ME).put("new_email", ME).put("new_password", "new-pass"));
    // Opening the chat list is what starts the sync.
    Robolectric.buildActivity(ConversationListActivity.class).setup();
    NotificationManager notifications = context.getSystemService(NotificationManager.class);
    TestAccounts.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
    Notification notice = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Alice A.", notice.extras.getString(Notification.EXTRA_TITLE));
    // The notice's title is the account's display name and its text is the app's fixed
    // login-invalid message.
    assertEquals("账号登录已失效，请用账号密钥重新登录", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    TestAccounts.waitFor(() -> ContactNotesSync.lastSyncTimes.containsKey(dc.getAccountId())); // the sync went on to the notes
  }
}
