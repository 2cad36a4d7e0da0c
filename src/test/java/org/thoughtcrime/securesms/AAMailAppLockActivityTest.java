/*
 * Drives the per-account second-password lock screen under Robolectric. lockedAlice writes a
 * salted key hash straight into the lock preferences, the conversation list then asks for the lock
 * screen, and submit types a password and presses unlock. One test walks through closing, a wrong
 * password, the right one, relocking when the list stops, and removing the password by pasting the
 * account key copied from settings. The other turns wiping on and checks that three wrong guesses
 * delete only that account, its lock entries and its drafts. The configured, until and toastAfter
 * helpers come from the bind-screen test, and the server is stopped after each test.
 */
package org.thoughtcrime.securesms;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.b44t.messenger.DcAccounts;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import accounts.AccountHolder;
import app.ui.AppLockStore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.thoughtcrime.securesms.AAMailEmailManageBindActivityTest.*;

/** The lock screen of the second password, and its wipe of one account. */
@RunWith(RobolectricTestRunner.class)
public class AAMailAppLockActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  final Context app = RuntimeEnvironment.getApplication();
  /**
   * The lock store's preferences, read here to check that a removal or a wipe dropped the
   * account's hash entry.
   */
  final SharedPreferences lockPrefs = app.getSharedPreferences("aamail_applock", Context.MODE_PRIVATE);

  /** Configures alice@mail.example with the second password "open-sesame". */
  int lockedAlice() throws Exception {
    int id = configured("alice@mail.example", "secret-pass").getAccountId();
    byte[] salt = {1, 2, 3, 4};
    // Writes the salt, the iteration count and the derived hash under keys ending in the account
    // id, so the screen can verify "open-sesame" by deriving again with salt {1,2,3,4} and 1000
    // rounds. commit() writes synchronously, so the entries exist before any screen reads them.
    lockPrefs.edit().putString("salt." + id, Base64.encodeToString(salt, Base64.NO_WRAP)).putInt("iter." + id, 1000)
        .putString("hash." + id, Base64.encodeToString(AppLockStore.deriveKey("open-sesame", salt, 1000), Base64.NO_WRAP)).commit();
    return id;
  }

  /** Settings, "show key", copy: the key of the account as its user takes it along. */
  String copiedKey() throws Exception {
    ApplicationPreferencesActivity settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    settings.findViewById(R.id.pref_show_key).performClick();
    // The key shows in a fragment tagged secret_key that is added later, so the click on copy has
    // to wait for it.
    until(() -> settings.getSupportFragmentManager().findFragmentByTag("secret_key") != null);
    settings.getSupportFragmentManager().findFragmentByTag("secret_key").requireView().findViewById(R.id.secret_key_copy).performClick();
    // Returns the text of the first clip item, which is what the copy button put on the clipboard.
    return app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
  }

  /**
   * Searches depth-first for the first TextView whose text equals text exactly, and returns null
   * when no view in the tree matches.
   */
  static View withText(View view, String text) {
    if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = withText(((ViewGroup) view).getChildAt(i), text);
      if (found != null) return found;
    }
    return null;
  }

  /**
   * Types the password and presses unlock, then returns the activity so a caller can read the
   * error view it updated.
   */
  static AAMailAppLockActivity submit(ActivityController<AAMailAppLockActivity> lock, String password) {
    ((EditText) lock.get().findViewById(R.id.app_lock_password)).setText(password);
    lock.get().findViewById(R.id.app_lock_unlock).performClick();
    return lock.get();
  }

  @Test
  public void unlocksClosesForgetsOnStopAndRemovesWithTheExportedKey() throws Exception {
    int id = lockedAlice();
    ActivityController<ConversationListActivity> list = Robolectric.buildActivity(ConversationListActivity.class).setup();
    // Opening the list with a locked account starts the lock screen; its intent is reused below to
    // build fresh lock screens.
    Intent asked = shadowOf(list.get()).getNextStartedActivity();
    ActivityController<AAMailAppLockActivity> lock = Robolectric.buildActivity(AAMailAppLockActivity.class, asked).setup();
    lock.get().findViewById(R.id.app_lock_close).performClick();
    // Closing the screen without unlocking sets result code 7001, which is read after destroy.
    assertEquals(7001, shadowOf(lock.destroy().get()).getResultCode());

    lock = Robolectric.buildActivity(AAMailAppLockActivity.class, asked).setup();
    TextView error = submit(lock, "open-sesame!").findViewById(R.id.app_lock_error);
    assertEquals(app.getString(R.string.app_lock_wrong), error.getText().toString());
    ((EditText) lock.get().findViewById(R.id.app_lock_password)).setText("open-sesame");
    ((EditText) lock.get().findViewById(R.id.app_lock_password)).onEditorAction(6);
    // The editor action 6 just sent is IME_ACTION_DONE. It unlocks like the button, giving
    // RESULT_OK (-1) and clearing the lock for this account.
    assertEquals(-1, shadowOf(lock.destroy().get()).getResultCode());
    assertFalse(AppLockStore.isLocked(list.get(), id));
    list.pause().stop();
    assertTrue("stopping the list forgets the unlock", AppLockStore.isLocked(list.get(), id));

    lock = Robolectric.buildActivity(AAMailAppLockActivity.class, asked).setup();
    lock.get().findViewById(R.id.app_lock_forgot).performClick();
    View page = lock.get().findViewById(android.R.id.content);
    ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
    // The first paste holds no key and must be refused with a toast. The second puts the copied
    // key after a label line; it must still be found and accepted, which removes the password.
    for (String pasted : new String[] {"my key is somewhere", "Key:\n" + copiedKey()}) {
      clipboard.setPrimaryClip(ClipData.newPlainText("key", pasted));
      withText(page, "从剪贴板粘贴").performClick();
      withText(page, "验证并删除二次密码").performClick();
    }
    // toastAfter waits past the refusal toast for the next one, the removal notice.
    assertEquals("二次密码已删除", toastAfter("未找到私钥，请粘贴导出的帐号密钥"));
    assertEquals(-1, shadowOf(lock.destroy().get()).getResultCode());
    assertFalse(lockPrefs.contains("hash." + id));
  }

  @Test
  public void threeWrongPasswordsWipeOnlyThatAccount() throws Exception {
    DcAccounts all = AccountHolder.getAccounts(app);
    int bob = configured("bob@mail.example", "bob-pass").getAccountId();
    all.addAccount();
    int alice = lockedAlice();
    // With the wipe flag set for this account, wrong passwords count toward deleting it.
    lockPrefs.edit().putBoolean("wipe." + alice, true).commit();
    SharedPreferences drafts = app.getSharedPreferences("aamail_chat_drafts", Context.MODE_PRIVATE);
    // One draft belongs to each account and one is keyed by the locked account's address; after
    // the wipe only the other account's draft may remain.
    drafts.edit().putString("draft_" + alice, "hi").putString("draft_" + bob, "yo").putString("to_alice@mail.example", "x").commit();
    // The account's directory is the parent of its blob directory, and the wipe has to delete it.
    File aliceDir = new File(all.getAccount(alice).getBlobdir()).getParentFile();
    Intent intent = new Intent(app, AAMailAppLockActivity.class).putExtra(AAMailAppLockActivity.EXTRA_LOCK_ID, alice);
    ActivityController<AAMailAppLockActivity> lock = Robolectric.buildActivity(AAMailAppLockActivity.class, intent).setup();
    submit(lock, "guess");
    // After the second wrong guess the error shows one attempt left before the wipe.
    TextView error = submit(lock, "guess").findViewById(R.id.app_lock_error);
    assertEquals(app.getString(R.string.app_lock_wrong_wipe, 1), error.getText().toString());
    submit(lock, "guess");

    assertEquals(app.getString(R.string.app_lock_wiped), ShadowToast.getTextOfLatestToast());
    assertEquals(RoutingActivity.class.getName(), shadowOf(lock.destroy().get()).getNextStartedActivity().getComponent().getClassName());
    // Only the account that was not locked remains in the account list.
    assertArrayEquals(new int[] {bob}, all.getAll());
    assertFalse(aliceDir.exists());
    assertFalse(lockPrefs.contains("hash." + alice));
    assertEquals("{draft_" + bob + "=yo}", drafts.getAll().toString());
  }
}
