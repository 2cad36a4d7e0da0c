// Stand-in for CoordinatorLayout's internals (its last insets, j0, and whether it draws the status
// bar background, k0, are private in the served CoordinatorLayout).
package coordinator;

import android.content.Context;
import android.widget.FrameLayout;

import viewcompat.AppState;

public class CoordinatorLayout extends FrameLayout {
    public AppState j0;
    public boolean k0;

    public CoordinatorLayout(Context context) {
        super(context);
    }
}
