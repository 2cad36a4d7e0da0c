package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcAccounts;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest;
import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.CreateProfileActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.RoutingActivity;

import accounts.AccountHolder;
import app.device.DeviceManager;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B6: signing out (after offering the key export) and deleting on the server behind the device credential. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDialogClickListenerTest {
  @After
  public void stopServer() {
    AppServer.stop();
  }

  static String text(Dialog dialog) {
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }

  @Test
  public void signsOutKeepingTheAccountAndMovesToTheOther() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    DcAccounts accounts = AccountHolder.getAccounts(app);
    int alice = AAMailEmailManageBindActivityTest.configured("alice@mail.example", "alice-pass").getAccountId();
    accounts.addAccount();
    int bob = AAMailEmailManageBindActivityTest.configured("bob@mail.example", "bob-pass").getAccountId();
    accounts.selectAccount(alice);

    CreateProfileActivity profile = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
    profile.findViewById(R.id.sign_out).performClick();
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    Intent export = shadowOf(profile).getNextStartedActivity();
    assertEquals(ApplicationPreferencesActivity.class.getName(), export.getComponent().getClassName());
    assertTrue(export.getBooleanExtra("open_export_keys", false));
    assertFalse(DcAccounts.isSignedOut(alice));

    profile.findViewById(R.id.sign_out).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(DcAccounts.isSignedOut(alice));
    assertFalse(DcAccounts.isSignedOut(bob));
    assertEquals(2, accounts.getAll().length);
    assertEquals(bob, accounts.getSelectedAccount().getAccountId());
    assertTrue(app.getSharedPreferences("aamail_signed_out", Context.MODE_PRIVATE).getStringSet("ids", null).contains(String.valueOf(alice)));
    assertEquals(RoutingActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    assertTrue(profile.isFinishing());
    assertFalse("a signed-out account cannot be switched to", DeviceManager.switchAccount(app, alice));
  }

  @Test
  public void deletesOnTheServerOnlyAfterTheDeviceCredential() throws Exception {
    AppServer.start();
    Context app = RuntimeEnvironment.getApplication();
    AAMailEmailManageBindActivityTest.configured("frank@mail.example", "frank-pass");
    CreateProfileActivity profile = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();

    profile.findViewById(R.id.delete_account).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("为了保护你的账号安全，需要先在手机上设置锁屏密码，才能注销账号。", text(ShadowDialog.getLatestDialog()));
    assertEquals(null, shadowOf(profile).getNextStartedActivity());

    shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    confirmDeletion(profile);
    for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertEquals("no such account", text(ShadowDialog.getLatestDialog()));

    String body = new JSONObject().put("address", "frank@mail.example").put("password", "frank-pass").toString();
    assertTrue(ServerApi.postWithRetry("frank@mail.example", body, false).success);
    ShadowDialog.getLatestDialog().dismiss();
    confirmDeletion(profile);
    assertEquals("注销成功", AAMailEmailManageBindActivityTest.waitForToast(null));
    assertTrue(AppServer.mailbox.get("frank@mail.example").startsWith("delete frank@mail.example"));
  }

  /** Confirms the deletion, passes the device-credential prompt it opens. */
  static void confirmDeletion(CreateProfileActivity profile) {
    profile.findViewById(R.id.delete_account).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    org.robolectric.shadows.ShadowActivity.IntentForResult prompt = shadowOf(profile).getNextStartedActivityForResult();
    assertEquals(7412, prompt.requestCode);
    shadowOf(profile).receiveResult(prompt.intent, Activity.RESULT_OK, null);
  }
}
