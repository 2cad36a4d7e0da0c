package org.thoughtcrime.securesms;

import android.app.*;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import androidx.preference.PreferenceManager;
import com.b44t.messenger.DcContext;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import app.qr.QrRenderer;
import app.ui.ServerApi;
import server.AppServer;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.Ui.*;

/** The own profile: name, key, QR card, key change, deletion on the server, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class CreateProfileActivityTest {
  @After
  public void stopServer() {
    AppServer.stop();
  }

  private static IntentForResult deleteOnServer(CreateProfileActivity profile) {
    click(profile.findViewById(R.id.delete_account));
    press(BUTTON_POSITIVE);
    return shadowOf(profile).getNextStartedActivityForResult();
  }

  @Test
  public void profileNameKeyQrDeletionAndSignOut() throws Exception {
    AppServer.start();
    Context app = RuntimeEnvironment.getApplication();
    assertTrue(ServerApi.postWithRetry("alice@mail.example",
        new JSONObject().put("address", "alice@mail.example").put("password", "secret-pass").toString(), false).success);
    DcContext dc = dc();
    dc.setConfig("displayname", "Alice");
    configured(dc, "alice@mail.example");
    ApplicationPreferencesActivity settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    click(settings.findViewById(R.id.pref_account));
    Intent open = shadowOf(settings).getNextStartedActivity();

    CreateProfileActivity first = Robolectric.buildActivity(CreateProfileActivity.class, open).setup().get();
    assertEquals("Alice", first.nameView.getText().toString());
    click(first.nameView);
    edit(dialog()).setText("   ");
    press(BUTTON_POSITIVE);
    assertEquals(first.getString(R.string.create_profile_name_required), ShadowToast.getTextOfLatestToast());
    edit(dialog()).setText("Alice B");
    press(BUTTON_POSITIVE);
    click(first.findViewById(R.id.profile_done));
    assertEquals("Alice B", dc.getConfig("displayname"));
    assertTrue(first.isFinishing());

    CreateProfileActivity profile = Robolectric.buildActivity(CreateProfileActivity.class, open).setup().get();
    Object oldCard = ((BitmapDrawable) profile.qrImage.getDrawable()).getBitmap();
    profile.nameInput.setText(" ");
    click(profile.findViewById(R.id.save_name));
    assertEquals(profile.getString(R.string.profile_name_required), ShadowToast.getTextOfLatestToast());
    profile.nameInput.setText("Alice Cooper");
    click(profile.findViewById(R.id.save_name));
    toast("已保存");
    assertEquals("Alice Cooper", dc.getConfig("displayname"));
    assertNotSame("the QR is made with the new name", oldCard, ((BitmapDrawable) profile.qrImage.getDrawable()).getBitmap());

    click(profile.findViewById(R.id.copy_key));
    String key = profile.keyView.getText().toString();
    assertEquals("the key carries the new name", dc.getSecurejoinQr(0), key);
    assertEquals(key, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

    Object card = ((BitmapDrawable) profile.qrImage.getDrawable()).getBitmap();
    click(profile.findViewById(R.id.qr_style));
    assertEquals(1, PreferenceManager.getDefaultSharedPreferences(profile).getInt("aa_qr_style", 0));
    assertNotSame(card, ((BitmapDrawable) profile.qrImage.getDrawable()).getBitmap());
    for (int i = 1; i < QrRenderer.THEME_COUNT; i++) click(profile.findViewById(R.id.qr_style));
    assertEquals("the styles wrap around", 0, profile.qrStyle);
    click(profile.findViewById(R.id.save_qr));
    assertEquals("二维码名片已保存到相册", ShadowToast.getTextOfLatestToast());

    click(profile.findViewById(R.id.change_key));
    press(BUTTON_POSITIVE);
    assertNotEquals(key, profile.keyView.getText().toString());

    while (shadowOf(profile).getNextStartedActivityForResult() != null) continue;
    assertNull("no screen lock: no credential prompt", deleteOnServer(profile));
    assertEquals("去设置", dialog().getButton(BUTTON_POSITIVE).getText().toString());
    shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
    IntentForResult confirm = deleteOnServer(profile);
    assertEquals(7412, confirm.requestCode);
    shadowOf(profile).receiveResult(confirm.intent, Activity.RESULT_OK, null);
    toast("注销成功");
    assertNotNull(AppServer.mailbox.get("alice@mail.example"));
    dc.setConfig("configured_addr", "nobody@mail.example");
    shadowOf(profile).receiveResult(deleteOnServer(profile).intent, Activity.RESULT_OK, null);
    awaitDialog("注销失败");
    dialog().dismiss();

    click(profile.findViewById(R.id.sign_out));
    press(BUTTON_NEUTRAL);
    assertTrue(shadowOf(profile).getNextStartedActivity().getBooleanExtra("open_export_keys", false));
    click(profile.findViewById(R.id.sign_out));
    press(BUTTON_POSITIVE);
    assertTrue(profile.isFinishing());
    assertTrue(app.getSharedPreferences("aamail_signed_out", 0).getStringSet("ids", null).contains(String.valueOf(dc.getAccountId())));
  }
}
