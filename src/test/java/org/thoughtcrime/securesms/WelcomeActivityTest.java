/*
 * Exercises the welcome screen's buttons, its login form and backup restore. Login attempts are
 * checked by the mail server the test accounts are registered on. The login helper reads each
 * outcome either as a toast or as the activity finishing. The second test exports a configured
 * account that has chats into a real backup. It then drives another welcome screen into a new
 * empty account and restores the backup there, checking the restored address and chat count.
 */
package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen creates an account, opens the key login and restores a picked backup. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /**
   * Clicks the button and returns the class name of the activity it started. Reading the
   * started-activity queue consumes the entry, so each call sees only its own start.
   */
  private static String opened(Activity from, int button) {
    from.findViewById(button).performClick();
    return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
  }

  /** Types an address and password, taps login and returns the toast, or null once the chats open. */
  private static String login(WelcomeActivity welcome, String addr, String password) throws InterruptedException {
    // Clears the last toast first, so a toast from an earlier attempt is not taken as this
    // attempt's result.
    ShadowToast.reset();
    welcome.emailInput.setText(addr);
    welcome.nextInput.setText(password);
    welcome.continueButton.performClick();
    RoutingActivityTest.await(() -> ShadowToast.getTextOfLatestToast() != null || welcome.isFinishing());
    return ShadowToast.getTextOfLatestToast();
  }

  /** The core logs in at the mail server: a wrong password or an unknown address shows its error. */
  @Test
  public void loginIsCheckedByTheMailServer() throws Exception {
    app.ui.TestAccounts.register("alice@mail.example", "alice-pass");
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    assertEquals("Cannot login as alice@mail.example: wrong address or password.", login(welcome, "alice@mail.example", "bob-pass"));
    assertEquals("Cannot login as bob@mail.example: wrong address or password.", login(welcome, "bob@mail.example", "bob-pass"));
    // Neither refused attempt leaves the account configured.
    assertEquals(0, AccountHolder.getContext(welcome).isConfigured());
    assertNull(login(welcome, "alice@mail.example", "alice-pass"));
    assertEquals(ConversationListActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void createKeyLoginAndRestoreABackup() throws Exception {
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    assertEquals(AccountCreationEntryActivity.class.getName(), opened(welcome, R.id.welcome_create));
    assertEquals(KeyLoginActivity.class.getName(), opened(welcome, R.id.welcome_key_login));

    DcContext alice = RoutingActivityTest.configure();
    alice.createChatByContactId(alice.createContact("bob@mail.example", "Bob"));
    alice.createGroupChat("Friends");
    // Counted after adding one direct chat and one group, so the restore is compared with the
    // count at export time.
    int chats = alice.getChatlist(0, null, 0).getCnt();
    File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "backups");
    alice.imex(11, dir.getAbsolutePath());
    // imexHasBackup returns the path of the backup file it finds in the folder the export wrote
    // to.
    File backup = new File(alice.imexHasBackup(dir.getAbsolutePath()));

    // With an account, creating another asks first and then starts in a new, empty account.
    WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class,
        new Intent().putExtra("skip_configured_redirect", true)).setup().get();
    // Pressing create shows a confirmation dialog, and its positive button accepts creating
    // another account.
    again.findViewById(R.id.welcome_create).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(AccountCreationEntryActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    DcContext fresh = AccountHolder.getContext(again);
    // The context now returned is a different account, and it is not configured.
    assertNotEquals(alice.getAccountId(), fresh.getAccountId());
    assertEquals(0, fresh.isConfigured());

    WelcomeActivity restore = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    restore.findViewById(R.id.welcome_restore).performClick();
    // Robolectric records startActivityForResult both as a result request and as a started
    // activity, so the same pick is read from each list.
    assertEquals(20574, shadowOf(restore).getNextStartedActivityForResult().requestCode);
    Intent pick = shadowOf(restore).getNextStartedActivity();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
    assertEquals("application/x-tar", pick.getType());

    File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
    Files.write(note.toPath(), "not a backup".getBytes(StandardCharsets.UTF_8));
    ShadowToast.reset();
    // Delivers the picker's result by hand with a plain-text file. The failure must show as a
    // toast and start no activity.
    restore.onActivityResult(20574, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
    RoutingActivityTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("not a backup"));
    assertNull(shadowOf(restore).getNextStartedActivity());

    // The real backup restores into the fresh account: the chat list opens, and the account gets
    // the exported address and the same number of chats.
    restore.onActivityResult(20574, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
    assertEquals(ConversationListActivity.class.getName(), RoutingActivityTest.awaitStart(restore).getComponent().getClassName());
    assertEquals("alice@mail.example", fresh.getConfig("configured_addr"));
    assertEquals(chats, fresh.getChatlist(0, null, 0).getCnt());
  }
}
