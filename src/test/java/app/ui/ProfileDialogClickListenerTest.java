/*
 * Drives the profile screen's sign-out and delete dialogs and the launcher's choice of account,
 * with real activities under Robolectric. Accounts live in the shared DcAccounts from
 * AccountHolder and are set up with configured; until and toastAfter wait for background work. All
 * three helpers come from another test class through a static import. Dialog buttons are clicked
 * on the latest shown dialog, and effects are read from started intents, account state, the stub
 * server's mailbox and toasts. The stub server is stopped after each test.
 */
package app.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.net.ApiClient;
import com.b44t.messenger.DcAccounts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.CreateProfileActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.RoutingActivity;

import accounts.AccountHolder;
import app.device.DeviceManager;
import server.AppServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest.*;

/** Sign-out after the key-export offer; deletion on the server behind the device credential (7412); which duplicate stays selected. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDialogClickListenerTest {
  final Context app = RuntimeEnvironment.getApplication();

  @After
  public void stopServer() {
    AppServer.stop();
  }

  /**
   * Clicks the item, then the given button of the newest AlertDialog, then runs pending
   * main-looper work so the button's effects land before the checks.
   */
  static void tap(CreateProfileActivity profile, int item, int button) {
    profile.findViewById(item).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void signsOutKeepingTheAccountAndMovesToTheOther() throws Exception {
    DcAccounts all = AccountHolder.getAccounts(app);
    int alice = configured("alice@mail.example", "alice-pass").getAccountId();
    int bob = all.addAccount();
    configured("bob@mail.example", "bob-pass");
    all.selectAccount(alice);
    CreateProfileActivity profile = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
    // The neutral button leads to the preferences screen with open_export_keys set, without
    // signing out.
    tap(profile, R.id.sign_out, AlertDialog.BUTTON_NEUTRAL);
    Intent export = shadowOf(profile).getNextStartedActivity();
    assertEquals(ApplicationPreferencesActivity.class.getName(), export.getComponent().getClassName());
    assertTrue(export.getBooleanExtra("open_export_keys", false));

    // The positive button signs the account out but keeps both accounts, selects the other one and
    // closes the screen; switching back to the signed-out account is refused.
    tap(profile, R.id.sign_out, AlertDialog.BUTTON_POSITIVE);
    assertTrue(DcAccounts.isSignedOut(alice));
    assertEquals(bob, all.getSelectedAccount().getAccountId());
    assertEquals(2, all.getAll().length);
    assertTrue(profile.isFinishing());
    assertFalse(DeviceManager.switchAccount(app, alice));
  }

  /** Starts the app from the launcher; returns the account selected when the next screen opens. */
  int launch(DcAccounts all) throws Exception {
    // The router may start its next screen from background work, so the test waits until an intent
    // is queued.
    RoutingActivity router = Robolectric.buildActivity(RoutingActivity.class).setup().get();
    until(() -> shadowOf(router).peekNextStartedActivity() != null);
    assertEquals(ConversationListActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());
    return all.getSelectedAccount().getAccountId();
  }

  @Test
  public void theLauncherKeepsTheOlderOfTwoAccountsWithTheSameAddress() throws Exception {
    DcAccounts all = AccountHolder.getAccounts(app);
    int alice = configured("alice@mail.example", "alice-pass").getAccountId();
    int bob = all.addAccount();
    configured("bob@mail.example", "bob-pass");
    int again = all.addAccount();
    // The same address in other letter case counts as a duplicate, so the launcher picks the older
    // account over the newer one.
    configured("ALICE@mail.example", "alice-pass");
    assertEquals(alice, launch(all));
    all.selectAccount(bob);
    // With an account selected that has no duplicate, the launcher leaves the selection as it is.
    assertEquals("no duplicate: bob stays", bob, launch(all));

    all.selectAccount(again);
    // Once the older account is signed out it cannot be switched to, so the newer one stays
    // selected.
    DcAccounts.setSignedOut(Collections.singleton(alice));
    assertEquals("the older one cannot be switched to", again, launch(all));
  }

  @Test
  public void deletesOnTheServerOnlyAfterTheDeviceCredential() throws Exception {
    AppServer.start();
    configured("frank@mail.example", "frank-pass");
    // Gone from the server until registered again below.
    ApiClient.call("/delete-account", new JSONObject().put("address", "frank@mail.example").put("password", "frank-pass"));
    CreateProfileActivity profile = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
    tap(profile, R.id.delete_account, AlertDialog.BUTTON_POSITIVE);
    // With no secure screen lock there is no credential prompt at all.
    assertNull("no screen lock: nothing to confirm with", shadowOf(profile).getNextStartedActivityForResult());

    shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    // The first pass registers another address and deletes while this account is still missing on
    // the server: an error dialog with the server's message shows and is dismissed. The second
    // pass registers this account again, and the deletion then goes through.
    for (String address : new String[] {"other@mail.example", "frank@mail.example"}) {
      String body = new JSONObject().put("address", address).put("password", "pass-word").toString();
      assertTrue(ServerApi.postWithRetry(address, body, false).success);
      tap(profile, R.id.delete_account, AlertDialog.BUTTON_POSITIVE);
      IntentForResult prompt = shadowOf(profile).getNextStartedActivityForResult();
      // The credential prompt is started for a result with request code 7412; -1 in the next line
      // is Activity.RESULT_OK.
      assertEquals(7412, prompt.requestCode);
      shadowOf(profile).receiveResult(prompt.intent, -1, null);
      // The wait ends either when an error dialog is showing or when the account appears in the
      // server's mailbox.
      until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
          || AppServer.mailbox.containsKey("frank@mail.example"));
      if (!AppServer.mailbox.containsKey("frank@mail.example")) {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("no such account", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
      }
    }
    // The final toast must be the fixed success text.
    assertEquals("注销成功", toastAfter(null));
  }
}
