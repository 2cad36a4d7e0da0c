/*
 * Drives the second-password screen inside a bare FragmentActivity under Robolectric. It types
 * into the new and confirm fields, clicks the set button found by its label, and reads the outcome
 * from the latest toast and from AppLockStore.verifyPassword for the current account. Three
 * attempts run in order against one fragment. The first two must store nothing, so only the third
 * can make verification succeed.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Setting the second password per account, with its length and confirmation checks. */
@RunWith(RobolectricTestRunner.class)
public class AppLockPasswordFragmentTest {
  /**
   * Depth-first search from view for the first TextView that has a click listener and whose text
   * equals text. Returns null when none matches. Requiring a click listener keeps plain labels
   * with the same words from being returned.
   */
  private static TextView find(View view, String text) {
    if (view instanceof TextView && view.hasOnClickListeners() && text.contentEquals(((TextView) view).getText())) {
      return (TextView) view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void setsAPasswordOnlyWhenLongEnoughAndConfirmed() {
    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    AppLockPasswordFragment fragment = new AppLockPasswordFragment();
    // commitNow attaches the fragment synchronously, so requireView and the field references are
    // ready on the following lines.
    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    // The id is read from the holder's current context, which is the account the fragment stores
    // the password for.
    int accountId = AccountHolder.getContext(host).getAccountId();
    TextView set = find(fragment.requireView(), "设置二次密码");

    // Three characters is under the four-character minimum, so the click must be refused with a
    // toast and no password may be stored.
    fragment.newPasswordField.setText("abc");
    fragment.confirmPasswordField.setText("abc");
    set.performClick();
    assertEquals("二次密码至少 4 位", ShadowToast.getTextOfLatestToast());
    assertFalse(AppLockStore.verifyPassword(accountId, host, "abc"));

    // Long enough this time, but the two fields differ in their last character, so the mismatch
    // toast is expected instead.
    fragment.newPasswordField.setText("abcd1234");
    fragment.confirmPasswordField.setText("abcd1235");
    set.performClick();
    assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

    fragment.confirmPasswordField.setText("abcd1234");
    set.performClick();
    // Idling the main looper runs any work the click posted before the stored password is checked.
    ShadowLooper.idleMainLooper();
    assertTrue(AppLockStore.verifyPassword(accountId, host, "abcd1234"));
    // A password differing only in its last character must fail, so verification compares the
    // whole text.
    assertFalse(AppLockStore.verifyPassword(accountId, host, "abcd1235"));
    // Clearing the lock for this account leaves the store without it, as the final assertion
    // confirms.
    AppLockStore.clearAppLock(host, accountId);
    assertFalse(AppLockStore.verifyPassword(accountId, host, "abcd1234"));
  }
}
