// Stand-in for the bundled media library: reads insets of a type mask from platform window insets.
package viewcompat;

import android.os.Build;
import android.view.WindowInsets;
import graphics.EdgeInsets;

public final class InsetsImpl {
    /** The platform insets, or null when the view has none. */
    public final WindowInsets insets;

    public InsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * Insets of the given types (1 status bars, 2 navigation bars, 4 caption bar, 8 IME, 128
     * display cutout, 512 system overlays; masks can be combined).
     */
    public EdgeInsets getInsets(int typeMask) {
        if (insets == null) {
            return EdgeInsets.NONE;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            return EdgeInsets.of(insets.getInsets(typeMask));
        }
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        if ((typeMask & 1) != 0) {
            top = insets.getSystemWindowInsetTop();
        }
        if ((typeMask & 2) != 0) {
            left = insets.getSystemWindowInsetLeft();
            right = insets.getSystemWindowInsetRight();
            bottom = insets.getSystemWindowInsetBottom();
        }
        return new EdgeInsets(left, top, right, bottom);
    }

    public boolean isConsumed() {
        return insets == null || insets.isConsumed();
    }
}
