/*
 * Checks window behaviour that concrete screens such as WelcomeActivity and LocalHelpActivity get
 * from BaseActivity. The default-preferences flag sets FLAG_SECURE. pref_theme picks the theme and
 * a change restarts the screen. Touches outside text fields drop focus and the soft keyboard.
 * Window insets become toolbar padding and do not add up when applied twice. Preferences are
 * written with commit before a screen is built so that screen reads them.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLooper;
import org.thoughtcrime.securesms.LocalHelpActivity;
import org.thoughtcrime.securesms.R;
import org.thoughtcrime.securesms.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen gets BaseActivity's window rules: screen security, theme, focus drop, insets. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
  /**
   * Builds a fresh WelcomeActivity and masks its window flags, so the result is either 0 or
   * FLAG_SECURE.
   */
  private static int secureFlag() {
    WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    return screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE;
  }

  /**
   * Resolves theme_type from the screen's theme. String.valueOf turns an unresolved string into
   * "null" instead of throwing.
   */
  private static String themeType(BaseActivity screen) {
    TypedValue value = new TypedValue();
    screen.getTheme().resolveAttribute(R.attr.theme_type, value, true);
    return String.valueOf(value.string);
  }

  /** A finger put down on the middle of the view. */
  private static void touch(BaseActivity screen, View view) {
    // Screen position of the view's top-left corner. A view at (10, 100) sized 200x40 is touched
    // at (110, 120).
    int[] at = new int[2];
    view.getLocationOnScreen(at);
    // Sent to the activity's dispatchTouchEvent rather than to the view, so the activity's own
    // touch handling sees it first.
    screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
        at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
  }

  @Test
  public void screenSecurityPreferenceSetsFlagSecure() {
    // Nothing has been written yet, so the flag must be absent.
    assertEquals(0, secureFlag());
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putBoolean("pref_screen_security", true).commit();
    assertEquals(WindowManager.LayoutParams.FLAG_SECURE, secureFlag());
  }

  @Test
  public void themePreferencePicksLightOrDarkAndRestartsOnChange() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    prefs.edit().putString("pref_theme", "dark").commit();
    ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
    WelcomeActivity dark = controller.get();
    assertEquals("dark", themeType(dark));
    // A pause and resume with the theme unchanged must leave the screen running.
    controller.pause().resume();
    assertFalse("an unchanged theme keeps the screen", dark.isFinishing());

    prefs.edit().putString("pref_theme", "light").commit();
    // After the preference changes, resuming finishes the screen. The intent it starts is used to
    // build the restarted screen.
    controller.pause().resume();
    assertTrue(dark.isFinishing());
    Intent restart = shadowOf(dark).getNextStartedActivity();
    WelcomeActivity light = Robolectric.buildActivity(WelcomeActivity.class, restart).setup().get();
    assertEquals("light", themeType(light));
  }

  @Test
  public void touchOutsideTextFieldsDropsFocusAndKeyboard() {
    // Set before the screen is built so it is created in touch mode.
    InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    // Runs the main looper's pending work before focus is given to the email field.
    ShadowLooper.idleMainLooper();
    screen.focusInput(screen.emailInput);
    shadowOf(screen).setCurrentFocus(screen.emailInput); // Robolectric keeps the activity's focus by hand
    ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE));
    assertTrue(keyboard.isSoftInputVisible());

    // nextInput is another text field and welcome_create a button; touching either must leave the
    // email field focused.
    touch(screen, screen.nextInput);
    touch(screen, screen.findViewById(R.id.welcome_create));
    assertTrue("another field or a button keeps the focus", screen.emailInput.hasFocus());
    assertTrue(keyboard.isSoftInputVisible());

    // The header is neither a text field nor a button, so touching it drops both focus and
    // keyboard.
    touch(screen, screen.headerView);
    assertFalse(screen.emailInput.hasFocus());
    assertFalse(keyboard.isSoftInputVisible());
  }

  @Test
  public void edgeToEdgeInsetsPadTheToolbarAndContentWithoutStacking() {
    LocalHelpActivity help = Robolectric.buildActivity(LocalHelpActivity.class).setup().get();
    View toolbar = help.findViewById(R.id.toolbar);
    int height = toolbar.getLayoutParams().height;
    WindowInsets insets = new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 60, 0, 0))
        .setInsets(WindowInsets.Type.navigationBars(), Insets.of(24, 0, 0, 48)).build();
    View screen = ((android.view.ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
    // Insets are dispatched twice. Padding must be set from the insets, not added to, so the top
    // stays 60 and not 120, and the toolbar grows by 60 only once.
    screen.dispatchApplyWindowInsets(insets);
    screen.dispatchApplyWindowInsets(insets);
    assertEquals(60, toolbar.getPaddingTop());
    assertEquals(24, toolbar.getPaddingLeft());
    // The 48 px navigation bar inset is at the bottom, yet the toolbar takes only its 24 px left
    // side and keeps 0 bottom padding.
    assertEquals(0, toolbar.getPaddingBottom());
    assertEquals(height + 60, toolbar.getLayoutParams().height);
    // The screen_content view's height takes the 60 px status-bar inset.
    assertEquals("the screen's content starts below the status bar", 60, help.findViewById(R.id.screen_content).getLayoutParams().height);
    assertEquals(0f, help.getSupportActionBar().getElevation(), 0f);
  }
}
