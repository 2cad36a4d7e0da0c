/*
 * Tests transport recovery through the startup of the conversation list and through direct calls.
 * Transports are emptied by reflection before each check. The last try time per account is kept in
 * SharedPreferences under "try_" plus the account id. The test moves that time back to check the
 * weekly limit.
 */
package app.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.relay.RelayListActivity;

import chat.delta.rpc.types.EnteredLoginParam;

import java.lang.reflect.Field;
import java.util.List;

import accounts.AccountHolder;

import static org.junit.Assert.*;
import static org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest.configured;
import static org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest.until;

/** The conversation list's startup rebuilds the transport an account's core lost, at most once a week. */
@RunWith(RobolectricTestRunner.class)
public class TransportRecoveryTest {
  /**
   * Stops the app server after each test so later tests start without it.
   */
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /**
   * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000.
   */
  static final long WEEK = 7 * 24L * 60 * 60 * 1000;
  final Context app = RuntimeEnvironment.getApplication();

  /** No call of the core stand-in drops an account's last transport, so its list is emptied here. */
  static void loseTransports(DcContext dc) throws Exception {
    // getDeclaredField reaches the private list, and clear empties that list in place.
    Field transports = DcContext.class.getDeclaredField("transports");
    transports.setAccessible(true);
    ((List<?>) transports.get(dc)).clear();
  }

  @Test
  public void theConversationListRebuildsLostTransportsAndRetriesAfterAWeek() throws Exception {
    DcAccounts all = AccountHolder.getAccounts(app);
    DcContext alice = configured("alice@mail.example", "alice-pass");
    all.addAccount();
    DcContext bob = configured("bob@mail.example", "bob-pass");
    DcContext empty = all.getAccount(all.addAccount()); // nobody logged in: nothing to rebuild from
    // With alice selected, bob's rebuild shows that accounts other than the selected one are
    // covered too.
    all.selectAccount(alice.getAccountId());
    loseTransports(alice);
    loseTransports(bob);

    // setup runs the activity through its start-up callbacks, which start recovery. until then
    // waits for it to finish.
    Robolectric.buildActivity(ConversationListActivity.class).setup();
    until(() -> alice.listTransports().size() == 1 && bob.listTransports().size() == 1);
    assertEquals("bob@mail.example", bob.listTransports().get(0).addr);
    assertEquals("bob-pass", bob.listTransports().get(0).password);
    // An account that was never logged in stays unconfigured with no transports.
    assertEquals(0, empty.isConfigured());
    assertTrue(empty.listTransports().isEmpty());

    loseTransports(bob);
    // The startup just stored a fresh try time for bob, so this call skips him.
    TransportRecovery.recoverMissingTransports(app);
    assertTrue("tried less than a week ago", bob.listTransports().isEmpty());
    SharedPreferences tries = app.getSharedPreferences("aamail_transport_recovery", Context.MODE_PRIVATE);
    String key = "try_" + bob.getAccountId();
    // This try time is one minute less than a week ago, so it is still too recent.
    tries.edit().putLong(key, System.currentTimeMillis() - WEEK + 60_000).commit();
    TransportRecovery.recoverMissingTransports(app);
    assertTrue("a minute short of a week", bob.listTransports().isEmpty());
    // One minute more than a week ago passes the limit, so bob's transport is rebuilt.
    tries.edit().putLong(key, System.currentTimeMillis() - WEEK - 60_000).commit();
    TransportRecovery.recoverMissingTransports(app);
    assertEquals("bob@mail.example", bob.listTransports().get(0).addr);
  }

  /** A relay tapped in the relay list becomes the main one with its own password, which a rebuild then uses. */
  @Test
  public void aRelayMadeMainIsRebuiltWithItsOwnPassword() throws Exception {
    DcContext alice = configured("alice@mail.example", "alice-pass");
    EnteredLoginParam relay = new EnteredLoginParam();
    relay.addr = "alice@relay.example";
    relay.password = "relay-pass";
    // A second transport is added, so the relay list shows two rows.
    alice.addOrUpdateTransport(relay);
    RelayListActivity list = Robolectric.buildActivity(RelayListActivity.class).setup().get();
    until(() -> list.adapter.getCount() == 2);
    list.adapter.getView(0, null, null).performClick();
    // The tap is done once the adapter marks the login address as selected.
    until(() -> "alice@mail.example".equals(list.adapter.selected));
    loseTransports(alice);

    Robolectric.buildActivity(ConversationListActivity.class).setup();
    until(() -> alice.listTransports().size() == 1);
    assertEquals("alice@mail.example", alice.listTransports().get(0).addr);
    // The rebuild uses the address and password the relay list left as the main ones.
    assertEquals("alice-pass", alice.listTransports().get(0).password);
  }
}
