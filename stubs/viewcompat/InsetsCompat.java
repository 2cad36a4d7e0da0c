// Stand-in for the bundled media library: reads and dispatches the insets of a view's window.
package viewcompat;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsCompat {
    private InsetsCompat() {
    }

    /** The insets of the view's window, or null while it is not attached. */
    public static AppState getRootInsets(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : new AppState(insets);
    }

    public static void dispatchInsets(View view, AppState insets) {
        WindowInsets platform = insets.toWindowInsets();
        if (platform != null) {
            view.dispatchApplyWindowInsets(platform);
        }
    }
}
