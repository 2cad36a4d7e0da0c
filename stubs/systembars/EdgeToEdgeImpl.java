// Stand-in for androidx.activity's internal EdgeToEdgeImpl (activity 1.8+).
package systembars;

import android.view.View;
import android.view.Window;

/** Lays a window out behind its system bars and colours the bars. */
public interface EdgeToEdgeImpl {
    void setUp(SystemBarStyle statusBarStyle, SystemBarStyle navigationBarStyle, Window window, View view,
            boolean statusBarIsDark, boolean navigationBarIsDark);
}
