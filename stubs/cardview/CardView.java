// Stand-in for androidx CardView's internals (its shadow bounds, content padding and own padding
// setter are not public in the served CardView), reached by the card's padding delegate.
package cardview;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    public final Rect shadowBounds = new Rect();
    public final Rect contentPadding = new Rect();

    public CardView(Context context) {
        super(context);
    }

    /** Sets the view's own padding. */
    public static void setRawPadding(CardView view, int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }
}
