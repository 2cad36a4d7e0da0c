package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import accounts.AccountHolder;
import server.AppServer;

import static app.ui.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** G2: the own avatar is uploaded after a check, peers download it by etag, and the pull queue backs off on 404. */
@RunWith(RobolectricTestRunner.class)
public class AvatarSyncTest {
  Context context = RuntimeEnvironment.getApplication();

  @After
  public void stopServer() {
    AppServer.stop();
  }

  byte[] setSelfAvatar(DcContext dc, int seed) throws Exception {
    byte[] png = new byte[64];
    for (int i = 0; i < png.length; i++) {
      png[i] = (byte) (i < 4 ? "\u0089PNG".charAt(i) : i * seed);
    }
    File file = new File(context.getCacheDir(), "self-" + seed + ".png");
    Files.write(file.toPath(), png);
    dc.setConfig("selfavatar", file.getAbsolutePath());
    AvatarSelfSync.enqueue(context, dc.getAccountId());
    return png;
  }

  @Test
  public void uploadsOwnAvatarsPeersDownloadThemAndThePullQueueBacksOff() throws Exception {
    AppServer.start();
    DcAccounts accounts = AccountHolder.getAccounts(context);
    DcContext alice = TestAccounts.configure(AccountHolder.getContext(context), "alice@mail.example");
    DcContext bob = TestAccounts.configure(accounts.getAccount(accounts.addAccount()), "bob@mail.example");
    accounts.selectAccount(alice.getAccountId());
    int bobAtAlice = alice.createContact("bob@mail.example", "Bob");
    int carolAtAlice = alice.createContact("carol@mail.example", "Carol"); // has no avatar on the server
    alice.createChatByContactId(bobAtAlice);
    int aliceAtBob = bob.createContact("alice@mail.example", "Alice");
    bob.createChatByContactId(aliceAtBob);

    byte[] alicePng = setSelfAvatar(alice, 3);
    waitFor(() -> !bob.getContactAvatarEtag(aliceAtBob).isEmpty());
    AvatarUpdater.syncContactAvatar(aliceAtBob, context, bob);
    assertEquals("downloaded by etag", bob.getContactAvatarEtag(aliceAtBob), bob.getContactAvatarAppliedEtag(aliceAtBob));
    assertArrayEquals(alicePng, Files.readAllBytes(new File(bob.getContact(aliceAtBob).getProfileImage()).toPath()));
    setSelfAvatar(bob, 5);
    waitFor(() -> !alice.getContactAvatarEtag(bobAtAlice).isEmpty());

    // the pull queue: bob first, carol 15 s later, whose 404 puts her off for 20 h
    PlaybackException.enqueuePull(context, alice.getAccountId(), carolAtAlice, false);
    PlaybackException.enqueuePull(context, alice.getAccountId(), bobAtAlice, true);
    waitFor(() -> !alice.getContact(bobAtAlice).getProfileImage().isEmpty());
    long pulledBob = System.currentTimeMillis();
    String carol = PlaybackException.prefKey(alice.getAccountId(), "carol@mail.example");
    SharedPreferences pulls = context.getSharedPreferences("aamail_avatar_pull", Context.MODE_PRIVATE);
    waitFor(() -> pulls.contains(carol), 25);
    assertTrue("pulls are 15 s apart", System.currentTimeMillis() - pulledBob > 13000);
    long next = pulls.getLong(carol, 0);
    assertTrue(next - System.currentTimeMillis() > 19 * 3600_000L);
    assertFalse(PlaybackException.shouldPull(context, alice, carolAtAlice, System.currentTimeMillis()));
    assertTrue(PlaybackException.shouldPull(context, alice, carolAtAlice, next));
  }

  @Test
  public void uncheckableOrRefusedAvatarsAreRetriedLater() throws Exception {
    AppServer.start();
    DcContext alice = TestAccounts.configure(AccountHolder.getContext(context), "alice@mail.example");
    int id = alice.getAccountId();
    SharedPreferences self = context.getSharedPreferences("aamail_avatar_self", Context.MODE_PRIVATE);
    String server = System.getProperty("server.nimbus.example");
    System.setProperty("server.nimbus.example", "http://127.0.0.1:1");
    setSelfAvatar(alice, 3);
    waitFor(() -> AvatarSelfSync.checkingAccounts.contains(id));
    assertFalse("a failed check is no upload", self.contains("pending:" + id));

    System.setProperty("server.nimbus.example", server);
    File big = new File(context.getCacheDir(), "big.jpg");
    Files.write(big.toPath(), new byte[1048577]); // over the server's 1 MiB
    alice.setConfig("selfavatar", big.getAbsolutePath());
    AvatarSelfSync.enqueue(context, id);
    waitFor(() -> AvatarSelfSync.uploadingAccounts.contains(id));
    assertEquals(1, self.getInt("attempt:" + id, 0));
    AvatarSelfSync.enqueue(context, id); // still pending: uploads again, and the next delay doubles
    waitFor(() -> self.getInt("attempt:" + id, 0) == 2);
    assertTrue(self.getBoolean("pending:" + id, false));
    self.edit().clear().commit(); // the queued retries find nothing to do
    alice.setConfig("selfavatar", "");
  }
}
