/*
 * Runs avatar sync against a local AppServer with real configured accounts. In the first test,
 * pictures picked through CreateProfileActivity reach the server and a peer's account. The chat
 * list also queues pulls for contacts without a picture, spacing them and storing a far retry time
 * for a contact the server has no avatar for. The second test makes checks and uploads fail and
 * reads the retry state left in the self-avatar preferences. AvatarPullQueue is static state, so
 * it is emptied before each test, and the server is stopped after each.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.thoughtcrime.securesms.ConversationListActivity;
import org.thoughtcrime.securesms.CreateProfileActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.RoutingActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import accounts.AccountHolder;
import server.AppServer;

import static app.ui.TestAccounts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picture picked on the profile is uploaded and reaches peers by etag; the chat list pulls missing avatars and backs off on 404. */
@RunWith(RobolectricTestRunner.class)
public class AvatarSyncTest {
  /**
   * Robolectric's application context; the cache directory and both avatar preference files used
   * below come from it.
   */
  Context context = RuntimeEnvironment.getApplication();

  /** The pull queue is static: pulls queued by earlier tests' chat lists are dropped. */
  @Before
  public void emptyThePullQueue() {
    // Cleared while holding the queue's own lock so the reset cannot interleave with code that
    // holds it. Setting lastPullTime to 0 removes any spacing left from an earlier pull.
    synchronized (AvatarPullQueue.lock) {
      AvatarPullQueue.pendingQueue.clear();
      AvatarPullQueue.lastPullTime = 0;
    }
  }

  @After
  public void stopServer() {
    AppServer.stop();
  }

  /** Picks the picture on the selected account's profile screen. */
  void pickPicture(byte[] picture) throws Exception {
    // The name comes from the content's hash, so different pictures normally get different files
    // in the cache directory.
    File file = new File(context.getCacheDir(), "pick-" + Arrays.hashCode(picture) + ".png");
    Files.write(file.toPath(), picture);
    CreateProfileActivity profile = Robolectric.buildActivity(CreateProfileActivity.class).setup().get();
    // Clicking the avatar opens a chooser dialog. Its first item is clicked, and the test checks
    // that it started an ACTION_GET_CONTENT pick.
    profile.findViewById(R.id.profile_avatar).performClick();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
    // Delivering RESULT_OK with the file's URI completes the pick as if the user had chosen that
    // file.
    shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
  }

  /**
   * Builds 64 fake PNG bytes: the first four are the start of the PNG signature, the rest are i *
   * seed cut to a byte. For example, seed 7 at index 10 gives 70, so seeds 3, 5 and 7 give
   * different pictures.
   */
  static byte[] png(int seed) {
    byte[] png = new byte[64];
    for (int i = 0; i < png.length; i++) {
      png[i] = (byte) (i < 4 ? "\u0089PNG".charAt(i) : i * seed);
    }
    return png;
  }

  /**
   * True only when the contact has a profile image path and that file holds exactly these bytes.
   * Any read failure counts as not shown.
   */
  static boolean shows(DcContext dc, int contactId, byte[] picture) {
    String path = dc.getContact(contactId).getProfileImage();
    try {
      return !path.isEmpty() && Arrays.equals(picture, Files.readAllBytes(new File(path).toPath()));
    } catch (Exception e) {
      return false;
    }
  }

  @Test
  public void picturesReachTheServerAndPeersAndTheChatListPullsMissingOnes() throws Exception {
    AppServer.start();
    DcAccounts accounts = AccountHolder.getAccounts(context);
    DcContext alice = TestAccounts.configure(AccountHolder.getContext(context), "alice@mail.example");
    DcContext bob = TestAccounts.configure(accounts.getAccount(accounts.addAccount()), "bob@mail.example");
    accounts.selectAccount(bob.getAccountId());
    byte[] bobPng = png(7);
    pickPicture(bobPng); // bob has no chats: nobody is told
    SharedPreferences self = context.getSharedPreferences("aamail_avatar_self", Context.MODE_PRIVATE);
    // Waiting until bob's pending flag is gone makes sure his picture is uploaded before alice's
    // chat list tries to pull it.
    waitFor(() -> !self.contains("pending:" + bob.getAccountId()));
    int aliceAtBob = bob.createContact("alice@mail.example", "Alice");
    accounts.selectAccount(alice.getAccountId());
    int bobAtAlice = alice.createContact("bob@mail.example", "Bob");
    int carolAtAlice = alice.createContact("carol@mail.example", "Carol"); // has no avatar on the server
    alice.createChatByContactId(bobAtAlice);

    // the chat list starts online and pulls bob's picture, then carol's 15 s later, whose 404 puts her off for 20 h
    RoutingActivity router = Robolectric.buildActivity(RoutingActivity.class).setup().get();
    // The chat list is built from the intent RoutingActivity started, as the app would open it.
    Robolectric.buildActivity(ConversationListActivity.class, shadowOf(router).getNextStartedActivity()).setup();
    waitFor(() -> shows(alice, bobAtAlice, bobPng), 20);
    // The time bob's picture appeared is kept, so the gap until carol's pull can be checked
    // against the 15 s spacing.
    long pulledBob = System.currentTimeMillis();

    // alice's picture and her changed one reach the server and bob's account by their etags
    for (int seed = 3; seed <= 5; seed += 2) {
      byte[] picture = png(seed);
      pickPicture(picture);
      waitFor(() -> shows(bob, aliceAtBob, picture));
      // The etag bob has applied must equal the etag announced for alice, so the newest picture
      // was taken over and not just an older one.
      assertEquals(bob.getContactAvatarEtag(aliceAtBob), bob.getContactAvatarAppliedEtag(aliceAtBob));
    }

    // Key under which the pull queue keeps carol's next allowed pull time, built from the account
    // id and her address.
    String carol = AvatarPullQueue.prefKey(alice.getAccountId(), "carol@mail.example");
    SharedPreferences pulls = context.getSharedPreferences("aamail_avatar_pull", Context.MODE_PRIVATE);
    waitFor(() -> pulls.contains(carol), 25);
    // The bound is 13 s rather than 15 s because pulledBob was read only after bob's picture
    // showed up, somewhat after his pull.
    assertTrue("pulls are 15 s apart", System.currentTimeMillis() - pulledBob > 13000);
    long next = pulls.getLong(carol, 0);
    // The stored value is an absolute time more than 19 hours ahead, which allows slack under the
    // 20 h back-off.
    assertTrue(next - System.currentTimeMillis() > 19 * 3600_000L);
    // Before the stored time carol must not be pulled; at exactly that time she may be again.
    assertFalse(AvatarPullQueue.shouldPull(context, alice, carolAtAlice, System.currentTimeMillis()));
    assertTrue(AvatarPullQueue.shouldPull(context, alice, carolAtAlice, next));
  }

  @Test
  public void uncheckableOrRefusedAvatarsAreRetriedLater() throws Exception {
    AppServer.start();
    DcContext alice = TestAccounts.configure(AccountHolder.getContext(context), "alice@mail.example");
    int id = alice.getAccountId();
    SharedPreferences self = context.getSharedPreferences("aamail_avatar_self", Context.MODE_PRIVATE);
    // The server address property is saved so it can be restored. Pointing it at loopback port 1
    // makes connections fail, so the avatar check cannot succeed.
    String server = System.getProperty("server.nimbus.example");
    System.setProperty("server.nimbus.example", "http://127.0.0.1:1");
    File own = new File(context.getCacheDir(), "own.png");
    Files.write(own.toPath(), png(3));
    // The own picture is set straight in the config, so the app has no record of having uploaded
    // it.
    alice.setConfig("selfavatar", own.getAbsolutePath()); // a picture whose upload is not known
    Robolectric.buildActivity(ConversationListActivity.class).setup();
    // The account appearing in checkingAccounts shows the chat list started a check of the own
    // picture.
    waitFor(() -> AvatarSelfSync.checkingAccounts.contains(id));
    assertFalse("a failed check is no upload", self.contains("pending:" + id));

    System.setProperty("server.nimbus.example", server);
    byte[] big = new byte[1048577]; // over the server's 1 MiB
    pickPicture(big);
    // The server refuses the oversized picture, and the first attempt is counted as 1.
    waitFor(() -> AvatarSelfSync.uploadingAccounts.contains(id));
    assertEquals(1, self.getInt("attempt:" + id, 0));
    pickPicture(big); // a new pick uploads again, and the next delay doubles
    waitFor(() -> self.getInt("attempt:" + id, 0) == 2);
    // After the refusals the picture stays marked as pending, still waiting for a successful
    // upload.
    assertTrue(self.getBoolean("pending:" + id, false));
    self.edit().clear().commit(); // the queued retries find nothing to do
    // Removing the own picture leaves the account without one, so queued work has no picture to
    // send.
    alice.setConfig("selfavatar", "");
  }
}
