package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.b44t.messenger.DcContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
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

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H2: settings export the account's secret key as an encrypted key file; the key's address is checked against an account. */
@RunWith(RobolectricTestRunner.class)
public class ExportKeysTest {
  Context app = RuntimeEnvironment.getApplication();

  /** An armoured OpenPGP secret key (v4, Ed25519 layout) with one user id. */
  static String secretKey(String userId, int seed) throws Exception {
    ByteArrayOutputStream key = new ByteArrayOutputStream();
    key.write(new byte[] {4, 0x5f, 0, 0, (byte) seed, 27});
    for (int i = 0; i < 64; i++) {
      key.write(i * seed); // 32 bytes public, then s2k usage and secret
    }
    byte[] uid = userId.getBytes(StandardCharsets.UTF_8);
    ByteArrayOutputStream packets = new ByteArrayOutputStream();
    packets.write(0xC5);
    packets.write(key.size());
    key.writeTo(packets);
    packets.write(0xCD);
    packets.write(uid.length);
    packets.write(uid);
    return "-----BEGIN PGP PRIVATE KEY BLOCK-----\n\n"
        + Base64.getEncoder().encodeToString(packets.toByteArray()) + "\n-----END PGP PRIVATE KEY BLOCK-----\n";
  }

  static String decrypt(byte[] file) throws Exception {
    assertArrayEquals(KeyFileCrypto.MAGIC, Arrays.copyOf(file, 6));
    byte[] key = MessageDigest.getInstance("SHA-256").digest(KeyFileCrypto.KEY_FILE_SECRET.getBytes(StandardCharsets.UTF_8));
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, file, 6, 12));
    return new String(cipher.doFinal(file, 18, file.length - 18), StandardCharsets.UTF_8);
  }

  /** Taps "export", waits for the file picker and answers it; returns what was written. */
  byte[] export(Activity settings, int result) throws Exception {
    settings.findViewById(R.id.pref_export_keys).performClick();
    ShadowActivity shadow = shadowOf(settings);
    ShadowActivity.IntentForResult picker = null;
    for (int i = 0; picker == null && i < 250; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
      picker = shadow.getNextStartedActivityForResult();
    }
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
    assertEquals("account-key-alice@mail.example.key", picker.intent.getStringExtra(Intent.EXTRA_TITLE));
    Uri target = Uri.parse("content://documents/key-" + System.nanoTime());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    shadowOf(app.getContentResolver()).registerOutputStream(target, out);
    ShadowToast.reset();
    shadow.receiveResult(picker.intent, result, new Intent().setData(target));
    for (int i = 0; result == Activity.RESULT_OK && ShadowToast.getLatestToast() == null && i < 250; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    return out.toByteArray();
  }

  @Test
  public void exportsTheSecretKeyAsAnEncryptedKeyFile() throws Exception {
    DcContext dc = AccountHolder.getContext(app);
    dc.setConfig("addr", "alice@mail.example");
    dc.setConfig("mail_pw", "secret-pass");
    dc.configure();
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
    assertEquals(1, MailUtils.evaluateKeyMatch("alice@mail.example", decrypt(first)));
  }

  @Test
  public void checksWhichAddressASecretKeyBelongsTo() throws Exception {
    String alice = secretKey("Alice Liddell <Alice@Mail.Example>", 3);
    String bare = secretKey("bob@mail.example", 5);
    assertEquals("alice@mail.example", MailUtils.extractEmailAddress(alice));
    assertEquals(1, MailUtils.evaluateKeyMatch(" ALICE@mail.example ", alice));
    assertEquals(1, MailUtils.evaluateKeyMatch("bob@mail.example", bare));
    assertEquals("another account's key", 2, MailUtils.evaluateKeyMatch("bob@mail.example", alice));
    assertEquals("no address to match", 2, MailUtils.evaluateKeyMatch("", alice));
    assertEquals("nothing pasted", 3, MailUtils.evaluateKeyMatch("bob@mail.example", "  "));
    String broken = alice.replace("-----END", "=AAAA\n-----END");
    assertEquals("wrong checksum", 4, MailUtils.evaluateKeyMatch("alice@mail.example", broken));
    assertNull(MailUtils.extractEmailAddress("not a key"));
    assertTrue(MailUtils.evaluateKeyMatch("alice@mail.example", "not a key") == 4);
  }
}
