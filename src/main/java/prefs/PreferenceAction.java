package prefs;

import androidx.preference.Preference;

/** Told when a settings item is clicked. */
public interface PreferenceAction {
    void onPreferenceClick(Preference preference);
}
