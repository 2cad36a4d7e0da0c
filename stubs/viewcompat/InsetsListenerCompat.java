// Stand-in for the bundled media library: installs an insets listener on a view.
package viewcompat;

import android.view.View;

public final class InsetsListenerCompat {
    private InsetsListenerCompat() {
    }

    /** listener receives every insets dispatch to view; null removes it. */
    public static void setListener(View view, InsetsListener listener) {
        if (listener == null) {
            view.setOnApplyWindowInsetsListener(null);
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            AppState result = listener.onApplyWindowInsets(v, new AppState(insets));
            return result == null ? insets : result.toWindowInsets();
        });
    }
}
