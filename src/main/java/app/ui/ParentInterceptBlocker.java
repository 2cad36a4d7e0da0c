/*
 * On every touch, asks the view's parent not to intercept the gesture, then returns false so the
 * view still handles the event normally.
 */
package app.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public final class ParentInterceptBlocker implements View.OnTouchListener {
    public ParentInterceptBlocker() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ViewParent parent = view.getParent();
        if (parent == null) {
            return false;
        }
        parent.requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
