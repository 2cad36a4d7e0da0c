// Stand-in for RecyclerView's layout params internals: margins and the item decoration insets.
package recycler;

import android.graphics.Rect;
import android.view.ViewGroup;

public class MarginParams extends ViewGroup.MarginLayoutParams {
    public final Rect decorInsets = new Rect();

    public MarginParams(int width, int height) {
        super(width, height);
    }
}
