package app.ui;

import android.preference.PreferenceManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.thoughtcrime.securesms.WelcomeActivity;

import static org.junit.Assert.assertEquals;

/** A2: every screen gets BaseActivity's window rules, such as screen security from its preference. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
  private static int secureFlag() {
    WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    return screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
  }

  @Test
  public void screenSecurityPreferenceSetsFlagSecure() {
    assertEquals(0, secureFlag());
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("pref_screen_security", true).commit();
    assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secureFlag());
  }
}
