/*
 * Opens the real settings screen under Robolectric, taps an item to open its choice page, then
 * picks a radio row. The tests then check the stored value and the screen shown afterwards. Media
 * quality is stored as a DcContext config int equal to the row's index. The theme is stored as a
 * string in the default SharedPreferences and applied through AppCompatDelegate.
 */
package ui.click;

import android.view.ViewGroup;
import android.widget.RadioButton;

import com.b44t.messenger.DcContext;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.thoughtcrime.securesms.ApplicationPreferencesActivity;
import org.thoughtcrime.securesms.R;

import accounts.AccountHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings items store the picked media quality (kind 21) or theme (kind 22) and go back to the settings list. */
@RunWith(RobolectricTestRunner.class)
public class ClickDispatcherTest {
  /**
   * Idling the looper lets the fragment transaction commit. The first two children of the page's
   * root view are taken as the two quality rows.
   */
  private static RadioButton[] openMediaQuality(ApplicationPreferencesActivity activity) {
    activity.findViewById(R.id.pref_media_quality).performClick();
    ShadowLooper.idleMainLooper();
    ViewGroup page = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.preferences_container).requireView();
    return new RadioButton[] {(RadioButton) page.getChildAt(0), (RadioButton) page.getChildAt(1)};
  }

  @Test
  public void settingsItemStoresTheValueAndGoesBack() {
    ApplicationPreferencesActivity activity = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    DcContext dc = AccountHolder.getContext(activity);
    RadioButton[] rows = openMediaQuality(activity);
    assertEquals("Balanced", rows[0].getText().toString());
    assertTrue(rows[0].isChecked());
    assertFalse(rows[1].isChecked());

    rows[1].performClick();
    ShadowLooper.idleMainLooper();
    // Index 1 is stored as 1, and the fragment has already been replaced by the settings list.
    assertEquals(1, dc.getConfigInt("media_quality"));
    assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.preferences_container)
        instanceof ApplicationPreferencesActivity.PreferencesFragment);

    rows = openMediaQuality(activity);
    // Reopening the page reflects the stored value.
    assertTrue(rows[1].isChecked());
    rows[0].performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(0, dc.getConfigInt("media_quality"));
  }

  @Test
  public void themePageStoresTheTheme() {
    // Checked before any activity is built, so it is the night mode left by application start.
    assertEquals("the start applies the stored (default) theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    ApplicationPreferencesActivity activity = Robolectric.buildActivity(ApplicationPreferencesActivity.class).setup().get();
    activity.findViewById(R.id.pref_theme).performClick();
    ShadowLooper.idleMainLooper();
    ViewGroup page = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.preferences_container).requireView();
    assertTrue("the system theme is the default", ((RadioButton) page.getChildAt(0)).isChecked());
    // The third row's label matches index 2 of the theme entries array.
    assertEquals(activity.getResources().getStringArray(R.array.pref_theme_entries)[2], ((RadioButton) page.getChildAt(2)).getText().toString());
    page.getChildAt(2).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals("dark", androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_theme", null));
    // Picking the theme also applies it at once.
    assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
  }
}
