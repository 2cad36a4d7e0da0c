// Stand-in for androidx.activity.SystemBarStyle (activity 1.8+, not in the served activity 1.0.0):
// the scrim colours and dark-mode detector that the edge-to-edge set-up reads.
package systembars;

import android.app.UiModeManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;

import kotlin.jvm.functions.Function1;

/** Scrim colours of one system bar, chosen light or dark by the detector. */
public final class SystemBarStyle {
    /** The default detector: dark when the resources' configuration is in night mode. */
    public static final Function1<Resources, Boolean> DETECT_DARK_MODE = resources ->
            (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                    == Configuration.UI_MODE_NIGHT_YES;

    public final int lightScrim;
    public final int darkScrim;
    /** Always {@link UiModeManager#MODE_NIGHT_AUTO} for a style built from a detector. */
    public final int nightMode;
    public final Function1<Resources, Boolean> detectDarkMode;

    public SystemBarStyle(int lightScrim, int darkScrim, Function1<Resources, Boolean> detectDarkMode) {
        this.lightScrim = lightScrim;
        this.darkScrim = darkScrim;
        this.nightMode = UiModeManager.MODE_NIGHT_AUTO;
        this.detectDarkMode = detectDarkMode;
    }

    public int getScrim(boolean isDark) {
        return isDark ? darkScrim : lightScrim;
    }

    /** With an automatic night mode the platform enforces contrast, so the bar stays clear. */
    public int getScrimWithEnforcedContrast(boolean isDark) {
        if (nightMode == UiModeManager.MODE_NIGHT_AUTO) {
            return Color.TRANSPARENT;
        }
        return getScrim(isDark);
    }
}
