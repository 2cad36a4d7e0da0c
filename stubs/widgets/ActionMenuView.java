// Stand-in for the private parts of AppCompat's ActionMenuView that its menu callback reaches into
// (item click listener, outer menu callback, presenter); extends the real view.
package widgets;

import android.content.Context;
import android.util.AttributeSet;

import app.ui.MenuCallback;

public class ActionMenuView extends androidx.appcompat.widget.ActionMenuView {
    /** Item click listener. */
    public ActionMenuHolder w0;
    /** Outer menu callback. */
    public MenuCallback r0;
    /** Presenter of the items and overflow. */
    public OverflowPresenter p0;

    public ActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
