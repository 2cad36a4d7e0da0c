/*
 * Turns the "pref_theme" preference into a night mode and a style resource. isDarkTheme decides
 * dark versus light, and applyAppTheme maps the preference onto AppCompat's default night mode.
 * applyTheme stores the chosen style in themeId and sets it on an activity. recreateIfThemeChanged
 * later compares against that stored value, so applyTheme must run first. Subclasses change the
 * style pair by overriding getLightTheme and getDarkTheme.
 */
package app.backup;

import app.ui.BaseActivity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;

import androidx.annotation.StyleRes;

import org.thoughtcrime.securesms.R;

public class AppThemeBase implements P7.p_2 {
    public final int kind;
    public int themeId;

    public AppThemeBase() {
        this.kind = 0;
    }

    public AppThemeBase(int themeId, int kind) {
        this.kind = kind;
        this.themeId = themeId;
    }

    public static boolean isDarkTheme(ContextWrapper contextWrapper) {
        String systemStr = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? "system" : "light";
        String themeStr = MailUtils.getDefaultString(contextWrapper, "pref_theme", systemStr);

        // Below Android 10 a stored "system" fails this test and then also fails the "dark" check,
        // so it counts as light.
        if (themeStr.equals("system") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return (contextWrapper.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;
        } else {
            return themeStr.equals("dark");
        }
    }

    public static void applyAppTheme(ContextWrapper appContext) {
        String systemStr = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? "system" : "light";
        String themeStr = MailUtils.getDefaultString(appContext, "pref_theme", systemStr);

        // Unlike isDarkTheme, "system" maps to follow-system here even below Android 10.
        if (themeStr.equals("system")) {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (AppThemeBase.isDarkTheme(appContext)) {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Returns the given object unchanged when it is already a P7.s_2 carrying themeId; otherwise
     * it builds a new one.
     */
    @Override
    public P7.q_2 a(P7.q_2 original) {
        P7.s_2 existing;
        if (original instanceof P7.s_2) {
            existing = (P7.s_2) original;
        } else {
            existing = null;
        }
        if (existing != null && existing.a == themeId) {
            return existing;
        }
        P7.s_2 result = new P7.s_2();
        result.a = themeId;
        return result;
    }

    @StyleRes
    public int getLightTheme() {
        return R.style.AALightTheme;
    }

    @StyleRes
    public int getDarkTheme() {
        return R.style.AAMoonTheme;
    }

    @StyleRes
    public int getCurrentTheme() {
        return themeId;
    }

    public void applyTheme(BaseActivity activity) {
        themeId = isDarkTheme(activity) ? getDarkTheme() : getLightTheme();
        activity.setTheme(themeId);
    }

    // Restarts the activity when the theme that would be applied now differs from the current one.
    public void recreateIfThemeChanged(BaseActivity activity) {
        int newThemeId = isDarkTheme(activity) ? getDarkTheme() : getLightTheme();
        if (themeId != newThemeId) {
            Intent intent = activity.getIntent();
            // Finishing and restarting with the same intent reloads the activity under the new
            // style; the zero transitions suppress the exit and enter animations.
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
        }
    }
}
