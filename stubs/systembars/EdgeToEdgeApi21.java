// Stand-in for androidx.activity's internal EdgeToEdgeApi21 (activity 1.8+).
package systembars;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Before API 23 the bars cannot take light icons, so they are made translucent. */
public class EdgeToEdgeApi21 implements EdgeToEdgeImpl {
    @Override
    public void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark) {
        WindowInsetsControllerCompat.setDecorFitsSystemWindows(window, false);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }
}
