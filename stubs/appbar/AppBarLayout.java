// Stand-in for Material AppBarLayout's internals (its last insets, c0_3, and status bar foreground,
// q0, are private in the served AppBarLayout).
package appbar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import viewcompat.AppState;

public class AppBarLayout extends LinearLayout {
    public AppState c0_3;
    public Drawable q0;

    public AppBarLayout(Context context) {
        super(context);
    }

    /** The top system window inset last applied, or 0. */
    public int getTopInset() {
        return c0_3 != null ? c0_3.getSystemWindowInsetTop() : 0;
    }
}
