/*
 * Keeps one AppSettings holding the running application's default SharedPreferences, created on
 * first use; getInstance is synchronized so concurrent first calls still create only one instance.
 */
package prefs;

import android.content.SharedPreferences;

import org.thoughtcrime.securesms.ApplicationContext;

/** The running app's settings: one instance over its default shared preferences. */
public final class AppSettings {
    private static AppSettings instance;

    public final SharedPreferences preferences;

    private AppSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(PrefsProvider.get(ApplicationContext.checkInstance()));
        }
        return instance;
    }
}
