/*
 * Tests ContactSync against a local AppServer with one configured account. remote() edits or reads
 * the server's list through the /contacts call, local() reads names from the core, and sync()
 * clears pulledAccounts so each call pulls again. The tests cover the chat list starting a sync,
 * merging in both directions, user deletions, and back-off when the server rate-limits.
 * AppServer.contactsLimit 0 triggers the rate limit; it is put back to 20 after each test.
 */
package app.ui;

import android.content.Context;

import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accounts.AccountHolder;
import server.AppServer;

import static app.ui.TestAccounts.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The contact list merges with the server, pulls and pushes changes, and backs off on 429. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
  static final String ME = "alice@mail.example";
  Context context = RuntimeEnvironment.getApplication();
  DcContext dc;

  /**
   * Sends a "set" call with one address and its name, or a null body when addr is null, which is
   * how the tests read the list. Returns the server's contacts object keyed by address.
   */
  JSONObject remote(String addr, String name) throws Exception {
    return call("/contacts", ME, "set", addr == null ? null : new JSONObject().put(addr, new JSONObject().put("name", name)))
        .getJSONObject("contacts");
  }

  /**
   * The core's name for the address, or null when lookupContactIdByAddr finds no contact and
   * returns 0.
   */
  String local(String addr) {
    int id = dc.lookupContactIdByAddr(addr);
    return id == 0 ? null : dc.getContact(id).getName();
  }

  void sync(String reason) {
    ContactSync.pulledAccounts.clear(); // a new process pulls once
    ContactSync.syncAccount(dc.getAccountId(), context, reason);
  }

  static String rows(org.thoughtcrime.securesms.ConversationListActivity activity) {
    return org.thoughtcrime.securesms.ConversationListActivityTest.rows(activity);
  }

  @After
  public void stopServer() {
    // Restored before stopping so later tests are not rate-limited.
    AppServer.contactsLimit = 20;
    AppServer.stop();
  }

  @Test
  public void theConversationListStartsTheSyncAndShowsItsNames() throws Exception {
    AppServer.start();
    dc = TestAccounts.configure(AccountHolder.getContext(context), ME);
    remote("carol@mail.example", "Carol");
    ContactSync.pulledAccounts.clear();
    // Opening the chat list is what starts the sync that brings Carol's name into the core.
    org.robolectric.Robolectric.buildActivity(org.thoughtcrime.securesms.ConversationListActivity.class).setup();
    TestAccounts.waitFor(() -> "Carol".equals(local("carol@mail.example")));
    dc.createChatByContactId(dc.lookupContactIdByAddr("carol@mail.example"));
    remote("carol@mail.example", "Caroline"); // renamed on another device
    ContactSync.pulledAccounts.clear();
    org.thoughtcrime.securesms.ConversationListActivity[] list = new org.thoughtcrime.securesms.ConversationListActivity[1];
    synchronized (dc) { // the sync's rename waits for the core until the list shows its chats
      list[0] = org.robolectric.Robolectric.buildActivity(org.thoughtcrime.securesms.ConversationListActivity.class).setup().get();
      // While this thread holds dc's monitor, the sync's rename cannot finish, so the list still
      // shows the old name.
      assertEquals("Device Messages,Carol", rows(list[0]));
    }
    // Once the monitor is released, the rename goes through and the list shows the new name.
    org.thoughtcrime.securesms.ConversationListActivityTest.waitFor(() -> "Device Messages,Caroline".equals(rows(list[0])));
  }

  @Test
  public void mergesPullsPushesAndBacksOffWhenRateLimited() throws Exception {
    AppServer.start();
    dc = TestAccounts.configure(AccountHolder.getContext(context), ME);
    remote("carol@mail.example", "Carol");
    dc.createContact("dave@mail.example", "Dave");
    dc.createContact("eve@localhost", "Eve"); // an address the server does not accept
    sync("start");
    assertEquals("merged from the server", "Carol", local("carol@mail.example"));
    // Dave existed only locally, so the merge pushed him to the server.
    assertEquals("Dave", remote(null, null).getJSONObject("dave@mail.example").getString("name"));
    assertFalse(remote(null, null).has("eve@localhost"));
    assertNull("the rejected address is dropped", local("eve@localhost"));

    dc.changeContactName(dc.lookupContactIdByAddr("dave@mail.example"), "David");
    // Called directly with pulledAccounts left as is and reason "changed", so the rename is pushed
    // to the server.
    ContactSync.syncAccount(dc.getAccountId(), context, "changed");
    assertEquals("David", remote(null, null).getJSONObject("dave@mail.example").getString("name"));
    remote("frank@mail.example", "Frank");
    // sync clears pulledAccounts, so this run pulls again and brings Frank in from the server.
    sync("start");
    assertEquals("pulled from the server", "Frank", local("frank@mail.example"));

    // With the limit at 0 the server refuses, and the sync stores a 60 s back-off under the
    // account's key.
    AppServer.contactsLimit = 0;
    sync("start");
    assertEquals(60_000L, ContactSync.prefs(context).getLong("backoff_ms_" + ContactSync.accountKey(dc), 0));
    AppServer.contactsLimit = 20;
    remote("gina@mail.example", "Gina");
    // The limit is restored, but the stored back-off still applies, so no request is made and Gina
    // is not pulled.
    sync("start");
    assertNull("no request while backing off", local("gina@mail.example"));
  }

  @Test
  public void userDeletionsReachTheServerAndBackoffDoublesUpTo30Minutes() throws Exception {
    AppServer.start();
    dc = TestAccounts.configure(AccountHolder.getContext(context), ME);
    dc.createContact("dave@mail.example", "Dave");
    dc.createContact("frank@mail.example", "Frank");
    sync("start");
    // Deleting through ContactSync is a user deletion, so the next sync removes Dave from the
    // server as well.
    ContactSync.deleteContactEverywhere(dc.lookupContactIdByAddr("dave@mail.example"), context, dc);
    dc.deleteContact(dc.lookupContactIdByAddr("frank@mail.example")); // not by the user: stays on the server
    ContactSync.syncAccount(dc.getAccountId(), context, "changed");
    assertFalse(remote(null, null).has("dave@mail.example"));
    assertEquals("Frank", remote(null, null).getJSONObject("frank@mail.example").getString("name"));

    AppServer.contactsLimit = 0;
    // Each refused post doubles the back-off from 60 s: 60, 120, 240, 480 and 960 s. Doubling
    // again would give 1920 s, so it is capped at 1 800 000 ms (30 min) for the last two calls.
    long[] expected = {60_000, 120_000, 240_000, 480_000, 960_000, 1_800_000, 1_800_000};
    for (long ms : expected) {
      // postContacts returns null when the server refuses the request.
      assertNull(ContactSync.postContacts(context, dc, null, 0));
      assertEquals(ms, ContactSync.prefs(context).getLong("backoff_ms_" + ContactSync.accountKey(dc), 0));
    }
  }
}
