// Stand-in for androidx.activity's internal EdgeToEdgeApi23 (activity 1.8+).
package systembars;

import android.view.View;
import android.view.Window;

/** API 23-25: the status bar gets its scrim and icon shade; the navigation bar stays dark. */
public class EdgeToEdgeApi23 implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowInsetsControllerCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
        window.setNavigationBarColor(navigationBarStyle.darkScrim);
        new WindowInsetsControllerCompat.Impl23(window, new SoftwareKeyboardControllerCompat(view))
                .setAppearanceLightStatusBars(!statusBarIsDark);
    }
}
