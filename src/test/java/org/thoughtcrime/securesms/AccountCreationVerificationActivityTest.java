/*
 * Runs the sign-up verification screen against the local app server, which is started before and
 * stopped after each test. The test walks the submit checks in order: terms not accepted, no code
 * requested, wrong code, short password and code not verified. It also steps the 60-second resend
 * countdown on the send button. Finally it uses the correct code read from the server's mailbox,
 * which yields a verification token and lets submit create and open the account.
 */
package org.thoughtcrime.securesms;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import accounts.AccountHolder;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The sign-up mails a code, counts 60 s down to a resend, checks the typed code, then creates the account. */
@RunWith(RobolectricTestRunner.class)
public class AccountCreationVerificationActivityTest {
  private AccountCreationVerificationActivity screen;

  @Before
  public void startServer() throws Exception {
    AppServer.start();
  }

  @After
  public void stopServer() {
    AppServer.stop();
  }

  /**
   * Sees only a toast shown synchronously by the click, since toasts are cleared first and nothing
   * is idled afterwards.
   */
  private String submitToast() {
    ShadowToast.reset();
    screen.findViewById(R.id.verification_submit).performClick();
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void mailedCodeVerifiesTheAddressAndCreatesTheAccount() throws Exception {
    screen = Robolectric.buildActivity(AccountCreationVerificationActivity.class,
        new Intent(RuntimeEnvironment.getApplication(), AccountCreationVerificationActivity.class)
            .putExtra("email", "carol@mail.example")).setup().get();
    assertEquals(screen.getString(R.string.verification_not_ready), submitToast());
    screen.findViewById(R.id.verification_terms).performClick();
    assertEquals(screen.getString(R.string.verification_code_not_requested), submitToast());

    TextView send = screen.countdownView;
    send.performClick();
    // The code request finishes in the background; its request id marks that the countdown has
    // started.
    RoutingActivityTest.await(() -> screen.requestId != null);
    assertFalse(send.isEnabled());
    assertEquals(screen.getString(R.string.verification_resend_countdown, 60), send.getText().toString());
    // Moving the main looper's clock on by 30 s takes the countdown from 60 to 30; 31 s more pass
    // zero and bring back the enabled send label.
    ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
    assertEquals(screen.getString(R.string.verification_resend_countdown, 30), send.getText().toString());
    ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
    assertTrue(send.isEnabled());
    assertEquals(screen.getString(R.string.verification_send_code), send.getText().toString());

    String code = AppServer.mailbox.get("carol@mail.example");
    // Picks a six-digit code that differs from the mailed one, whatever that is.
    String wrong = code.equals("111111") ? "222222" : "111111";
    ShadowToast.reset();
    // Typing into the code field checks the code with the server by itself, which is why a toast
    // is awaited without any click.
    screen.codeInput.setText(wrong);
    RoutingActivityTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("wrong or expired code", ShadowToast.getTextOfLatestToast());
    screen.passwordInput.setText("abc");
    assertEquals(screen.getString(R.string.verification_password_too_short), submitToast());
    screen.passwordInput.setText("carol-pass");
    // A valid password is not enough while the code has not been verified.
    assertEquals(screen.getString(R.string.verification_code_not_verified), submitToast());
    screen.codeInput.setText(code);
    // The correct code yields a verification token, and only then may submit create the account.
    RoutingActivityTest.await(() -> screen.verificationToken != null);
    screen.findViewById(R.id.verification_submit).performClick();
    Intent next = RoutingActivityTest.awaitStart(screen);
    assertEquals(ConversationListActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("carol@mail.example", AccountHolder.getContext(screen).getConfig("configured_addr"));
  }
}
