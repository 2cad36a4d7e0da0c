// Stand-in for androidx.activity's internal EdgeToEdgeApi26 (activity 1.8+).
package systembars;

import android.view.View;
import android.view.Window;

/** API 26-28: both bars get their scrim and icon shade. */
public class EdgeToEdgeApi26 implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowInsetsControllerCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(statusBarStyle.getScrim(statusBarIsDark));
        window.setNavigationBarColor(navigationBarStyle.getScrim(navigationBarIsDark));
        WindowInsetsControllerCompat.Impl20 controller = WindowInsetsControllerCompat.create(window, view);
        controller.setAppearanceLightStatusBars(!statusBarIsDark);
        controller.setAppearanceLightNavigationBars(!navigationBarIsDark);
    }
}
