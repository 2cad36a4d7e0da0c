package app.ui;

import android.content.Context;

import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accounts.AccountHolder;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** G1: the contact list merges with the server, pulls and pushes changes, and backs off on 429. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {
  static final String ADDR = "alice@mail.example";
  static final String PW = "secret-pass";

  Context context;
  DcContext dc;

  /** A registered account on the stub server, configured in the app. */
  static DcContext configuredAccount(Context context) throws Exception {
    AppServer.start();
    assertEquals(0, com.bumptech.glide.c_2.I("/register", auth()).error);
    DcContext dc = AccountHolder.getContext(context);
    dc.setConfig("addr", ADDR);
    dc.setConfig("mail_pw", PW);
    dc.configure();
    for (int i = 0; i < 250 && dc.isConfigured() != 1; i++) {
      Thread.sleep(20);
    }
    return dc;
  }

  static JSONObject auth() throws Exception {
    return new JSONObject().put("address", ADDR).put("password", PW);
  }

  /** What another device of the account sets on, and reads from, the server. */
  static JSONObject serverContacts(JSONObject set) throws Exception {
    JSONObject body = auth();
    if (set != null) {
      body.put("set", set);
    }
    return com.bumptech.glide.c_2.I("/contacts", body).body.getJSONObject("contacts");
  }

  String localName(String addr) {
    int id = dc.lookupContactIdByAddr(addr);
    return id == 0 ? null : dc.getContact(id).getName();
  }

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    dc = configuredAccount(context);
  }

  @After
  public void stopServer() {
    AppServer.contactsLimit = 20;
    AppServer.stop();
  }

  @Test
  public void mergesPullsPushesAndBacksOffWhenRateLimited() throws Exception {
    serverContacts(new JSONObject().put("carol@mail.example", new JSONObject().put("name", "Carol")));
    dc.createContact("dave@mail.example", "Dave");
    dc.createContact("eve@localhost", "Eve"); // an address the server does not accept
    int id = dc.getAccountId();

    ContactSync.syncAccount(id, context, "start");
    assertEquals("merged from the server", "Carol", localName("carol@mail.example"));
    JSONObject remote = serverContacts(null);
    assertEquals("pushed to the server", "Dave", remote.getJSONObject("dave@mail.example").getString("name"));
    assertFalse(remote.has("eve@localhost"));
    assertEquals("the rejected address is dropped locally", null, localName("eve@localhost"));

    dc.changeContactName(dc.lookupContactIdByAddr("dave@mail.example"), "David");
    ContactSync.syncAccount(id, context, "changed");
    assertEquals("David", serverContacts(null).getJSONObject("dave@mail.example").getString("name"));

    serverContacts(new JSONObject().put("frank@mail.example", new JSONObject().put("name", "Frank")));
    ContactSync.pulledAccounts.clear(); // a new process pulls once
    ContactSync.syncAccount(id, context, "start");
    assertEquals("pulled from the server", "Frank", localName("frank@mail.example"));

    AppServer.contactsLimit = 0;
    ContactSync.pulledAccounts.clear();
    ContactSync.syncAccount(id, context, "start");
    String key = ContactSync.accountKey(dc);
    assertEquals(60_000L, ContactSync.prefs(context).getLong("backoff_ms_" + key, 0));
    AppServer.contactsLimit = 20;
    serverContacts(new JSONObject().put("gina@mail.example", new JSONObject().put("name", "Gina")));
    ContactSync.pulledAccounts.clear();
    ContactSync.syncAccount(id, context, "start");
    assertEquals("no request while backing off", null, localName("gina@mail.example"));
    assertTrue(ContactSync.prefs(context).getLong("backoff_until_" + key, 0) > System.currentTimeMillis());
  }
}
