// Stand-in for Material SwipeDismissBehavior's internals (its swipe direction, e, and dismiss
// listener, b, are private in the served behavior); w tells whether a view may be swiped away.
package behavior;

import android.view.View;

import presenter.MenuPresenter;

public class SwipeDismissBehavior {
    /** 0 start to end, 1 end to start, 2 either way. */
    public int e = 2;
    public MenuPresenter b;

    public boolean w(View view) {
        return true;
    }
}
