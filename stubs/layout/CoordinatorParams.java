// Stand-in for CoordinatorLayout's layout params internals: the child's behavior, if any.
package layout;

import android.view.ViewGroup;

public class CoordinatorParams extends ViewGroup.MarginLayoutParams {
    public Object behavior;

    public CoordinatorParams(int width, int height) {
        super(width, height);
    }
}
