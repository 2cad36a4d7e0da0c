package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.b44t.messenger.DcContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import accounts.AccountHolder;
import app.backup.KeyFileCrypto;
import app.backup.MailUtils;
import app.ui.TestAccounts;

import static app.ui.TestAccounts.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Settings export the account's secret key as an encrypted key file; a secret key's address is checked. */
@RunWith(RobolectricTestRunner.class)
public class ExportKeysTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  Context app = RuntimeEnvironment.getApplication();

  /** An armoured OpenPGP secret key packet (v4, Ed25519 layout) with one user id. */
  static String secretKey(String userId, int seed) {
    byte[] uid = userId.getBytes(StandardCharsets.UTF_8);
    byte[] packets = new byte[2 + 70 + 2 + uid.length];
    packets[0] = (byte) 0xC5;
    packets[1] = 70;
    byte[] head = {4, 0x5f, 0, 0, (byte) seed, 27};
    for (int i = 0; i < 70; i++) {
      packets[2 + i] = i < 6 ? head[i] : (byte) (i * seed); // 32 bytes public, then the secret part
    }
    packets[72] = (byte) 0xCD;
    packets[73] = (byte) uid.length;
    System.arraycopy(uid, 0, packets, 74, uid.length);
    return "-----BEGIN PGP PRIVATE KEY BLOCK-----\n\n" + Base64.getEncoder().encodeToString(packets) + "\n-----END PGP PRIVATE KEY BLOCK-----\n";
  }

  static String decrypt(byte[] file) throws Exception {
    assertArrayEquals(KeyFileCrypto.MAGIC, Arrays.copyOf(file, 6));
    byte[] key = MessageDigest.getInstance("SHA-256").digest(KeyFileCrypto.KEY_FILE_SECRET.getBytes(StandardCharsets.UTF_8));
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, file, 6, 12));
    return new String(cipher.doFinal(file, 18, file.length - 18), StandardCharsets.UTF_8);
  }

  /** Taps "export", answers the file picker with result; returns what was written. */
  byte[] export(Activity settings, int result) throws Exception {
    settings.findViewById(R.id.pref_export_keys).performClick();
    ShadowActivity shadow = shadowOf(settings);
    ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
    waitFor(() -> (picker[0] = shadow.getNextStartedActivityForResult()) != null);
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker[0].intent.getAction());
    assertEquals("account-key-alice@mail.example.key", picker[0].intent.getStringExtra(Intent.EXTRA_TITLE));
    Uri target = Uri.parse("content://documents/key-" + System.nanoTime());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    shadowOf(app.getContentResolver()).registerOutputStream(target, out);
    ShadowToast.reset();
    shadow.receiveResult(picker[0].intent, result, new Intent().setData(target));
    waitFor(() -> result != Activity.RESULT_OK || ShadowToast.getLatestToast() != null);
    return out.toByteArray();
  }

  @Test
  public void exportsTheSecretKeyAsAnEncryptedKeyFile() throws Exception {
    DcContext dc = TestAccounts.configure(AccountHolder.getContext(app), "alice@mail.example");
    String key = secretKey("Alice <alice@mail.example>", 3);
    File dir = new File(app.getCacheDir(), "import");
    dir.mkdirs();
    Files.write(new File(dir, "alice.asc").toPath(), key.getBytes(StandardCharsets.UTF_8));
    dc.imex(2, dir.getAbsolutePath());

    Activity settings = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    assertEquals("a cancelled picker writes nothing", 0, export(settings, Activity.RESULT_CANCELED).length);
    assertNull(ShadowToast.getLatestToast());
    byte[] first = export(settings, Activity.RESULT_OK);
    assertEquals(app.getString(R.string.export_keys_done), ShadowToast.getTextOfLatestToast());
    byte[] second = export(settings, Activity.RESULT_OK);
    assertFalse("each file has its own nonce", Arrays.equals(first, second));
    assertEquals(key, decrypt(first));
    assertEquals(key, decrypt(second));
  }

  @Test
  public void checksWhichAddressASecretKeyBelongsTo() {
    String alice = secretKey("Alice Liddell <Alice@Mail.Example>", 3);
    assertEquals("alice@mail.example", MailUtils.extractEmailAddress(alice));
    assertEquals(1, MailUtils.evaluateKeyMatch(" ALICE@mail.example ", alice));
    assertEquals(1, MailUtils.evaluateKeyMatch("bob@mail.example", secretKey("bob@mail.example", 5)));
    assertEquals("another account's key", 2, MailUtils.evaluateKeyMatch("bob@mail.example", alice));
    assertEquals("no address to match", 2, MailUtils.evaluateKeyMatch("", alice));
    assertEquals("nothing pasted", 3, MailUtils.evaluateKeyMatch("bob@mail.example", "  "));
    assertEquals("wrong checksum", 4, MailUtils.evaluateKeyMatch("alice@mail.example", alice.replace("-----END", "=AAAA\n-----END")));
    assertEquals(4, MailUtils.evaluateKeyMatch("alice@mail.example", "not a key"));
    assertNull(MailUtils.extractEmailAddress("not a key"));
  }
}
