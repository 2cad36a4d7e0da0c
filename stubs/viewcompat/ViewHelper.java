// Stand-in for the bundled media library: view helpers.
package viewcompat;

import android.view.View;
import java.util.WeakHashMap;

public final class ViewHelper {
    /** Per-view extra state, dropped with the view. */
    public static final WeakHashMap<View, Object> viewTags = new WeakHashMap<>();

    private ViewHelper() {
    }

    /** The view's elevation in pixels. */
    public static float getElevation(View view) {
        return view.getElevation();
    }

    /** Moves the view horizontally by offset pixels. */
    public static void offsetLeftAndRight(View view, int offset) {
        view.offsetLeftAndRight(offset);
    }
}
