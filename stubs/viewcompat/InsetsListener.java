// Stand-in for the bundled media library: handles the window insets dispatched to a view.
package viewcompat;

import android.view.View;

public interface InsetsListener {
    /** Returns the insets to pass on to the view's children. */
    AppState onApplyWindowInsets(View view, AppState insets);
}
