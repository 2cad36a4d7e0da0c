package org.thoughtcrime.securesms;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.b44t.messenger.DcAccounts;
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
import java.nio.file.Files;

import accounts.AccountHolder;
import app.backup.KeyFileCrypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with an exported key file and the password; auto-login from the debug broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SecretKeyLoginActivityTest {
  @After
  public void stopServer() {
    server.AppServer.stop();
  }

  /** An Ed25519 secret key with the user id "Alice <alice@mail.example>". */
  static final String KEY = "-----BEGIN PGP PRIVATE KEY BLOCK-----\n\n"
      + "lFgEayLyURYJKwYBBAHaRw8BAQdAtPtx+FsKlangHLYygbY3auObgqleYQ0MdGpo\n"
      + "nD1ht/cAAQCkOIZ+8v1D4YYL3IYNZK8Ofb2yl9l3FO2yrPvBznJFUBHYtBpBbGlj\n"
      + "ZSA8YWxpY2VAbWFpbC5leGFtcGxlPoiQBBMWCAA4FiEEb+gwOdIOPJdi3zi8z12Q\n"
      + "lAk4gOwFAmsi8lECGwMFCwkIBwIGFQoJCAsCBBYCAwECHgECF4AACgkQz12QlAk4\n"
      + "gOzATQEAqiUKDEoSAx/uzPBhxDsZ9RtkP5WwoPx9ZablqZe5lBEBAOJVPjeC4UPN\n"
      + "m/ZuInTxAKib8SW2WssL2O6XHZeRThIL\n=6T7C\n"
      + "-----END PGP PRIVATE KEY BLOCK-----\n";

  /** Taps login and confirms in the dialog that asks first. */
  private static void loginAndConfirm(SecretKeyLoginActivity screen) {
    screen.findViewById(R.id.secret_key_login).performClick();
    Dialog confirm = ShadowDialog.getLatestDialog();
    confirm.findViewById(2131362817).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void exportedKeyFileAndPasswordLogIn() throws Exception {
    app.ui.TestAccounts.register("alice@mail.example", "alice-pass");
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "account-key-alice.key");
    Files.write(file.toPath(), KeyFileCrypto.encryptKeyFile(KEY));
    KeyLoginActivity keyLogin = Robolectric.buildActivity(KeyLoginActivity.class).setup().get();
    keyLogin.findViewById(R.id.key_login_file).performClick();
    assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(keyLogin).getNextStartedActivity().getAction());
    keyLogin.onActivityResult(20575, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    Intent open = RoutingActivityTest.awaitStart(keyLogin);

    SecretKeyLoginActivity screen = Robolectric.buildActivity(SecretKeyLoginActivity.class, open).setup().get();
    assertEquals(KEY.trim(), screen.keyInput.getText().toString());
    loginAndConfirm(screen);
    assertEquals(screen.getString(R.string.verification_password_too_short), ShadowToast.getTextOfLatestToast());

    ((EditText) screen.findViewById(R.id.secret_key_password)).setText("alice-pass");
    loginAndConfirm(screen);
    assertEquals(ConversationListActivity.class.getName(), RoutingActivityTest.awaitStart(screen).getComponent().getClassName());
    DcContext dcContext = AccountHolder.getContext(screen);
    assertEquals("alice@mail.example", dcContext.getConfig("configured_addr"));
    assertEquals("alice-pass", dcContext.getConfig("configured_mail_pw"));
    assertEquals("the key's user id names the alias", "Alice", SecretKeyLoginActivity.getAlias("alice@mail.example"));
    ShadowDialog.getLatestDialog().dismiss();
    ShadowLooper.idleMainLooper();
    assertTrue("the notice closes the login", screen.isFinishing());
  }

  private static SecretKeyAutoLoginActivity autoLogin(String addr, String pw, String key) {
    new AAMailDebugTestReceiver().onReceive(RuntimeEnvironment.getApplication(),
        new Intent().putExtra("addr", addr).putExtra("pw", pw).putExtra("key", key));
    Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    return Robolectric.buildActivity(SecretKeyAutoLoginActivity.class, start).setup().get();
  }

  @Test
  public void autoLoginFromBroadcastAddsAnAccountBesideTheConfiguredOne() throws Exception {
    SecretKeyAutoLoginActivity failed = autoLogin("bob@mail.example", null, null);
    TextView status = failed.findViewById(R.id.auto_login_status);
    RoutingActivityTest.await(() -> status.getText().toString().equals(failed.getString(R.string.welcome_setup_failed)));
    assertEquals(0, AccountHolder.getContext(failed).isConfigured());

    app.ui.TestAccounts.register("bob@mail.example", "bob-pass");
    app.ui.TestAccounts.register("alice@mail.example", "alice-pass");
    RoutingActivityTest.awaitStart(autoLogin("bob@mail.example", "bob-pass", null));
    SecretKeyAutoLoginActivity alice = autoLogin("alice@mail.example", "alice-pass", KEY);
    assertEquals(ConversationListActivity.class.getName(), RoutingActivityTest.awaitStart(alice).getComponent().getClassName());
    DcAccounts accounts = AccountHolder.getAccounts(alice);
    assertEquals(2, accounts.getAll().length);
    assertEquals("alice@mail.example", AccountHolder.getContext(alice).getConfig("configured_addr"));
  }
}
