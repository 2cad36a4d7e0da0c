package app.ui;

import android.content.Context;

import com.b44t.messenger.DcAccounts;
import com.b44t.messenger.DcContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import accounts.AccountHolder;
import server.AppServer;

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

  DcContext account(DcContext dc, String addr) throws Exception {
    JSONObject login = new JSONObject().put("address", addr).put("password", "pass-" + addr);
    assertEquals(0, com.bumptech.glide.c_2.I("/register", login).error);
    dc.setConfig("addr", addr);
    dc.setConfig("mail_pw", "pass-" + addr);
    dc.configure();
    waitFor(() -> dc.isConfigured() == 1, 5000);
    return dc;
  }

  byte[] setSelfAvatar(DcContext dc, int seed) throws Exception {
    byte[] png = new byte[64];
    png[0] = (byte) 0x89;
    png[1] = 'P';
    png[2] = 'N';
    png[3] = 'G';
    for (int i = 4; i < png.length; i++) {
      png[i] = (byte) (i * seed);
    }
    File file = new File(context.getCacheDir(), "self-" + seed + ".png");
    Files.write(file.toPath(), png);
    dc.setConfig("selfavatar", file.getAbsolutePath());
    return png;
  }

  static void waitFor(BooleanSupplier done, long ms) throws InterruptedException {
    for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); ) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  @Test
  public void uploadsOwnAvatarsPeersDownloadThemAndThePullQueueBacksOff() throws Exception {
    AppServer.start();
    DcAccounts accounts = AccountHolder.getAccounts(context);
    DcContext alice = account(AccountHolder.getContext(context), "alice@mail.example");
    DcContext bob = account(accounts.getAccount(accounts.addAccount()), "bob@mail.example");
    accounts.selectAccount(alice.getAccountId());
    int bobAtAlice = alice.createContact("bob@mail.example", "Bob");
    int carolAtAlice = alice.createContact("carol@mail.example", "Carol"); // has no avatar on the server
    alice.createChatByContactId(bobAtAlice);
    int aliceAtBob = bob.createContact("alice@mail.example", "Alice");
    bob.createChatByContactId(aliceAtBob);

    byte[] alicePng = setSelfAvatar(alice, 3);
    AvatarSelfSync.enqueue(context, alice.getAccountId());
    waitFor(() -> !bob.getContactAvatarEtag(aliceAtBob).isEmpty(), 10000);
    AvatarUpdater.syncContactAvatar(aliceAtBob, context, bob);
    String etag = bob.getContactAvatarEtag(aliceAtBob);
    assertEquals("downloaded by etag", etag, bob.getContactAvatarAppliedEtag(aliceAtBob));
    assertArrayEquals(alicePng, Files.readAllBytes(new File(bob.getContact(aliceAtBob).getProfileImage()).toPath()));

    setSelfAvatar(bob, 5);
    AvatarSelfSync.enqueue(context, bob.getAccountId());
    waitFor(() -> !alice.getContactAvatarEtag(bobAtAlice).isEmpty(), 10000);

    // the pull queue: bob first, carol 15 s later, whose 404 puts her off for 20 h
    PlaybackException.enqueuePull(context, alice.getAccountId(), carolAtAlice, false);
    PlaybackException.enqueuePull(context, alice.getAccountId(), bobAtAlice, true);
    waitFor(() -> !alice.getContact(bobAtAlice).getProfileImage().isEmpty(), 10000);
    long pulledBob = System.currentTimeMillis();
    String carolKey = PlaybackException.prefKey(alice.getAccountId(), "carol@mail.example");
    android.content.SharedPreferences pulls = context.getSharedPreferences("aamail_avatar_pull", Context.MODE_PRIVATE);
    waitFor(() -> pulls.contains(carolKey), 25000);
    assertTrue("pulls are 15 s apart", System.currentTimeMillis() - pulledBob > 13000);
    long next = pulls.getLong(carolKey, 0);
    assertTrue(next - System.currentTimeMillis() > 19 * 3600_000L);
    assertFalse(PlaybackException.shouldPull(context, alice, carolAtAlice, System.currentTimeMillis()));
    assertTrue(PlaybackException.shouldPull(context, alice, carolAtAlice, next));
  }
}
