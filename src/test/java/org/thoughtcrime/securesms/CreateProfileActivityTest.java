package org.thoughtcrime.securesms;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.b44t.messenger.DcContext;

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

import accounts.AccountHolder;
import app.qr.QrRenderer;
import app.ui.ServerApi;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1: the own profile: name, key, QR card, key change, deletion on the server, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class CreateProfileActivityTest {
  @After
  public void stopServer() {
    AppServer.stop();
  }

  private static AlertDialog dialog() {
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void press(int button) {
    dialog().getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  private static void waitForToast(String text) throws InterruptedException {
    for (int i = 0; i < 250 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertEquals(text, ShadowToast.getTextOfLatestToast());
  }

  private static void click(Activity activity, int id) {
    activity.findViewById(id).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void profileNameKeyQrDeletionAndSignOut() throws Exception {
    AppServer.start();
    Context app = RuntimeEnvironment.getApplication();
    assertTrue(ServerApi.postWithRetry("alice@mail.example",
        new JSONObject().put("address", "alice@mail.example").put("password", "secret-pass").toString(), false).success);
    DcContext dc = AccountHolder.getContext(app);
    dc.setConfig("addr", "alice@mail.example");
    dc.setConfig("mail_pw", "secret-pass");
    dc.setConfig("displayname", "Alice");
    dc.configure();
    for (int i = 0; i < 250 && dc.isConfigured() != 1; i++) Thread.sleep(20);

    ApplicationPreferencesActivity settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    click(settings, R.id.pref_account);
    Intent open = shadowOf(settings).getNextStartedActivity();
    assertEquals(CreateProfileActivity.class.getName(), open.getComponent().getClassName());

    CreateProfileActivity first = Robolectric.buildActivity(CreateProfileActivity.class, open).setup().get();
    TextView nameView = first.findViewById(R.id.profile_name);
    assertEquals("Alice", nameView.getText().toString());
    nameView.performClick();
    ProfileActivityTest.findEdit(dialog().getWindow().getDecorView()).setText("   ");
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals(first.getString(R.string.create_profile_name_required), ShadowToast.getTextOfLatestToast());
    assertTrue("a blank name keeps the dialog open", dialog().isShowing());
    ProfileActivityTest.findEdit(dialog().getWindow().getDecorView()).setText("Alice B");
    press(DialogInterface.BUTTON_POSITIVE);
    assertEquals("Alice B", nameView.getText().toString());
    click(first, R.id.profile_done);
    assertEquals("Alice B", dc.getConfig("displayname"));
    assertTrue(first.isFinishing());

    CreateProfileActivity profile = Robolectric.buildActivity(CreateProfileActivity.class, open).setup().get();
    profile.nameInput.setText(" ");
    click(profile, R.id.save_name);
    assertEquals(profile.getString(R.string.profile_name_required), ShadowToast.getTextOfLatestToast());
    profile.nameInput.setText("Alice Cooper");
    click(profile, R.id.save_name);
    waitForToast("已保存");
    assertEquals("Alice Cooper", profile.nameView.getText().toString());
    assertEquals("Alice Cooper", dc.getConfig("displayname"));

    click(profile, R.id.copy_key);
    String key = profile.keyView.getText().toString();
    assertTrue(key.startsWith("OPENPGP4FPR:"));
    assertEquals(key, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

    ImageView qr = profile.findViewById(R.id.profile_qr);
    android.graphics.Bitmap before = ((BitmapDrawable) qr.getDrawable()).getBitmap();
    click(profile, R.id.qr_style);
    assertEquals(1, profile.qrStyle);
    assertEquals(1, PreferenceManager.getDefaultSharedPreferences(profile).getInt("aa_qr_style", 0));
    assertNotSame("the card is redrawn", before, ((BitmapDrawable) qr.getDrawable()).getBitmap());
    for (int i = 1; i < QrRenderer.THEME_COUNT; i++) click(profile, R.id.qr_style);
    assertEquals("the styles wrap around", 0, profile.qrStyle);

    click(profile, R.id.save_qr);
    assertEquals("二维码名片已保存到相册", ShadowToast.getTextOfLatestToast());

    click(profile, R.id.change_key);
    press(DialogInterface.BUTTON_POSITIVE);
    assertNotEquals(key, profile.keyView.getText().toString());
    assertEquals(profile.getString(R.string.change_key_done), ShadowToast.getTextOfLatestToast());

    while (shadowOf(profile).getNextStartedActivityForResult() != null) continue;
    click(profile, R.id.delete_account);
    press(DialogInterface.BUTTON_POSITIVE);
    assertNull(shadowOf(profile).getNextStartedActivityForResult());
    assertEquals("a device without a screen lock is told to set one", "去设置",
        ((android.widget.Button) ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)).getText().toString());
    shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
    click(profile, R.id.delete_account);
    press(DialogInterface.BUTTON_POSITIVE);
    org.robolectric.shadows.ShadowActivity.IntentForResult confirm = shadowOf(profile).getNextStartedActivityForResult();
    assertEquals(7412, confirm.requestCode);
    shadowOf(profile).receiveResult(confirm.intent, Activity.RESULT_OK, null);
    waitForToast("注销成功");
    assertNotNull(AppServer.mailbox.get("alice@mail.example"));

    dc.setConfig("configured_addr", "nobody@mail.example");
    click(profile, R.id.delete_account);
    press(DialogInterface.BUTTON_POSITIVE);
    confirm = shadowOf(profile).getNextStartedActivityForResult();
    shadowOf(profile).receiveResult(confirm.intent, Activity.RESULT_OK, null);
    for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog
        && "确定".contentEquals(dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText())); i++) {
      ShadowLooper.idleMainLooper();
      Thread.sleep(20);
    }
    assertFalse(((TextView) dialog().findViewById(android.R.id.message)).getText().toString().isEmpty());
    dialog().dismiss();
    dc.setConfig("configured_addr", "alice@mail.example");

    click(profile, R.id.sign_out);
    press(DialogInterface.BUTTON_NEUTRAL);
    Intent export = shadowOf(profile).getNextStartedActivity();
    assertEquals(ApplicationPreferencesActivity.class.getName(), export.getComponent().getClassName());
    assertTrue(export.getBooleanExtra("open_export_keys", false));
    click(profile, R.id.sign_out);
    press(DialogInterface.BUTTON_POSITIVE);
    assertTrue(profile.isFinishing());
    assertTrue(app.getSharedPreferences("aamail_signed_out", Context.MODE_PRIVATE)
        .getStringSet("ids", null).contains(String.valueOf(dc.getAccountId())));
  }
}
