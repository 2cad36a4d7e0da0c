package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.ui.AppLockStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C2: the lock screen of the second password: unlock, close, and removal by the account's private key. */
@RunWith(RobolectricTestRunner.class)
public class AAMailAppLockActivityTest {
  static final String ALICE_KEY = "-----BEGIN PGP PRIVATE KEY BLOCK-----\n\n"
      + "lFgEayLp+hYJKwYBBAHaRw8BAQdAWbCE39xhTPOVhpLo0fs4/v3m1XrxhaynP3D/\n"
      + "e16XUhoAAQCpBNtrbnARn0LvlFFhY5dXFFPj3qzg0u1FsAg3dyTQAg9etBJhbGlj\n"
      + "ZUBtYWlsLmV4YW1wbGWIkAQTFggAOBYhBN/r1nDc+YB3x3V435iyReuxqEW0BQJr\n"
      + "Iun6AhsDBQsJCAcCBhUKCQgLAgQWAgMBAh4BAheAAAoJEJiyReuxqEW0Y2AA/2Oc\n"
      + "to8IMT2lXyvAsda8S612uko+LEFDKfbR/ia7P662AP9dGnQ4zL6GKifC+P6VlCWZ\n"
      + "o4XItmovqUQ3w9mX0F/dDg==\n=UdWY\n-----END PGP PRIVATE KEY BLOCK-----\n";
  static final String MALLORY_KEY = "-----BEGIN PGP PRIVATE KEY BLOCK-----\n\n"
      + "lFgEayLp+hYJKwYBBAHaRw8BAQdA8RN2P0WhKumyuWsVGtidN+RwTvk3AOm+5J2m\n"
      + "AGJZreAAAQCUlC9hCu5TlcBbbz1SYFV/2yhYM7+MQNKiF0veCKnrdA7DtBRtYWxs\n"
      + "b3J5QG1haWwuZXhhbXBsZYiQBBMWCAA4FiEE3MXkXLUvfjGcifK4eWg+TbP+TscF\n"
      + "Amsi6foCGwMFCwkIBwIGFQoJCAsCBBYCAwECHgECF4AACgkQeWg+TbP+TscxhQD9\n"
      + "FVTPlIrfkbWhzONfwXdEylJFBJ1dxyUUTNonPwDWnQsBAMi03ZlkF2c+Vh1wq5k/\n"
      + "Hawpn9qQjhoZZodKwD720vIE\n"
      + "=xtI9\n"
      + "-----END PGP PRIVATE KEY BLOCK-----\n";

  @After
  public void forgetUnlocks() {
    AppLockStore.unlockedAccounts.clear();
  }

  /** A configured account with a second password. */
  static int lockedAccount(String password) throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    DcContext dcContext = AAMailEmailManageBindActivityTest.configured("alice@mail.example", "secret-pass");
    int id = dcContext.getAccountId();
    byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
    app.getSharedPreferences("aamail_applock", Context.MODE_PRIVATE).edit()
        .putString("salt." + id, Base64.encodeToString(salt, Base64.NO_WRAP))
        .putString("hash." + id, Base64.encodeToString(AppLockStore.deriveKey(password, salt, 1000), Base64.NO_WRAP))
        .putInt("iter." + id, 1000).commit();
    return id;
  }

  static View withText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = withText(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void theListAsksForThePasswordAndForgetsTheUnlockWhenStopped() throws Exception {
    int id = lockedAccount("open-sesame");
    ActivityController<ConversationListActivity> list = Robolectric.buildActivity(ConversationListActivity.class).setup();
    Intent asked = shadowOf(list.get()).getNextStartedActivity();
    assertEquals(AAMailAppLockActivity.class.getName(), asked.getComponent().getClassName());

    ActivityController<AAMailAppLockActivity> lock = Robolectric.buildActivity(AAMailAppLockActivity.class, asked).setup();
    AAMailAppLockActivity screen = lock.get();
    assertEquals("alice@mail.example", ((TextView) screen.findViewById(R.id.app_lock_account)).getText().toString());
    EditText password = screen.findViewById(R.id.app_lock_password);
    TextView error = screen.findViewById(R.id.app_lock_error);
    screen.findViewById(R.id.app_lock_unlock).performClick();
    assertEquals(screen.getString(R.string.app_lock_enter_password), error.getText().toString());
    password.setText("open-sesame!");
    screen.findViewById(R.id.app_lock_unlock).performClick();
    assertEquals(screen.getString(R.string.app_lock_wrong), error.getText().toString());
    assertEquals("", password.getText().toString());
    assertFalse(screen.isFinishing());

    password.setText("open-sesame");
    password.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    lock.destroy();
    assertFalse(AppLockStore.isLocked(list.get(), id));

    list.pause().stop();
    assertTrue("stopping the list forgets the unlock", AppLockStore.isLocked(list.get(), id));

    ActivityController<AAMailAppLockActivity> second = Robolectric.buildActivity(AAMailAppLockActivity.class, asked).setup();
    second.get().findViewById(R.id.app_lock_close).performClick();
    assertTrue(second.get().isFinishing());
    assertEquals(7001, shadowOf(second.get()).getResultCode());
    second.destroy();
  }

  @Test
  public void removesThePasswordOnlyWithThisAccountsPrivateKey() throws Exception {
    int id = lockedAccount("open-sesame");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), AAMailAppLockActivity.class)
        .putExtra(AAMailAppLockActivity.EXTRA_LOCK_ID, id);
    ActivityController<AAMailAppLockActivity> lock = Robolectric.buildActivity(AAMailAppLockActivity.class, intent).setup();
    AAMailAppLockActivity screen = lock.get();
    screen.findViewById(R.id.app_lock_forgot).performClick();
    View page = screen.findViewById(android.R.id.content);
    View paste = withText(page, "从剪贴板粘贴");
    Button verify = (Button) withText(page, "验证并删除二次密码");
    ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);

    clipboard.setPrimaryClip(ClipData.newPlainText("key", "my key is somewhere"));
    paste.performClick();
    verify.performClick();
    assertEquals("未找到私钥，请粘贴导出的帐号密钥", ShadowToast.getTextOfLatestToast());

    clipboard.setPrimaryClip(ClipData.newPlainText("key", MALLORY_KEY));
    paste.performClick();
    verify.performClick();
    assertEquals("私钥与本帐号不匹配", awaitToast("未找到私钥，请粘贴导出的帐号密钥"));
    assertTrue(verify.isEnabled());
    assertFalse(screen.isFinishing());

    clipboard.setPrimaryClip(ClipData.newPlainText("key", "Exported:\n" + ALICE_KEY));
    paste.performClick();
    verify.performClick();
    assertEquals("二次密码已删除", awaitToast("私钥与本帐号不匹配"));
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    assertFalse(AppLockStore.verifyPassword(id, screen, "open-sesame"));
    lock.destroy();
  }

  /** B6: the wipe of an account's files and prefs, after three wrong passwords with the wipe switch on. */
  @Test
  public void threeWrongPasswordsWipeOnlyThatAccount() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    com.b44t.messenger.DcAccounts all = accounts.AccountHolder.getAccounts(app);
    int bob = AAMailEmailManageBindActivityTest.configured("bob@mail.example", "bob-pass").getAccountId();
    int alice = all.addAccount();
    lockedAccount("open-sesame");
    app.getSharedPreferences("aamail_applock", Context.MODE_PRIVATE).edit().putBoolean("wipe." + alice, true).commit();
    app.getSharedPreferences("aa_preferred_account", Context.MODE_PRIVATE).edit().putInt("account_id", alice).commit();
    app.getSharedPreferences("aamail_chat_drafts", Context.MODE_PRIVATE).edit()
        .putString("draft_" + alice, "hi").putString("draft_" + bob, "yo").putString("to_alice@mail.example", "x").commit();
    java.io.File aliceDir = new java.io.File(all.getAccount(alice).getBlobdir()).getParentFile();
    assertTrue(aliceDir.exists());

    Intent intent = new Intent(app, AAMailAppLockActivity.class).putExtra(AAMailAppLockActivity.EXTRA_LOCK_ID, alice);
    ActivityController<AAMailAppLockActivity> lock = Robolectric.buildActivity(AAMailAppLockActivity.class, intent).setup();
    AAMailAppLockActivity screen = lock.get();
    EditText password = screen.findViewById(R.id.app_lock_password);
    for (int left = 2; left >= 1; left--) {
      password.setText("guess" + left);
      screen.findViewById(R.id.app_lock_unlock).performClick();
      assertEquals(screen.getString(R.string.app_lock_wrong_wipe, left), ((TextView) screen.findViewById(R.id.app_lock_error)).getText().toString());
    }
    password.setText("guess0");
    screen.findViewById(R.id.app_lock_unlock).performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(screen.getString(R.string.app_lock_wiped), ShadowToast.getTextOfLatestToast());
    assertEquals(RoutingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    assertTrue(screen.isFinishing());
    org.junit.Assert.assertArrayEquals(new int[] {bob}, all.getAll());
    assertFalse(aliceDir.exists());
    assertFalse(app.getSharedPreferences("aamail_applock", Context.MODE_PRIVATE).contains("hash." + alice));
    assertFalse(app.getSharedPreferences("aa_preferred_account", Context.MODE_PRIVATE).contains("account_id"));
    assertEquals("{draft_" + bob + "=yo}", app.getSharedPreferences("aamail_chat_drafts", Context.MODE_PRIVATE).getAll().toString());
    lock.destroy();
  }

  static String awaitToast(String before) throws InterruptedException {
    for (int i = 0; i < 250; i++) {
      ShadowLooper.idleMainLooper();
      String text = ShadowToast.getTextOfLatestToast();
      if (text != null && !text.equals(before)) {
        return text;
      }
      Thread.sleep(20);
    }
    return null;
  }
}
