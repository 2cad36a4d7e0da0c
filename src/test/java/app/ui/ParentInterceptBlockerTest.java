/*
 * Checks that ParentInterceptBlocker, on a touch, asks the view's parent to stop intercepting and
 * returns false, so the view still handles the event.
 */
package app.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParentInterceptBlockerTest {
  @Test
  public void touchStopsTheParentInterceptingAndLeavesTheEventToTheView() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A one-slot array lets the anonymous parent record the flag it was given.
    final boolean[] disallowed = {false};
    FrameLayout parent = new FrameLayout(activity) {
      @Override
      public void requestDisallowInterceptTouchEvent(boolean disallow) {
        disallowed[0] = disallow;
      }
    };
    View child = new View(activity);
    parent.addView(child);
    MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
    assertFalse(new ParentInterceptBlocker().onTouch(child, down));
    assertTrue(disallowed[0]);
    // A view with no parent still gets false back, and the call does not throw.
    assertFalse(new ParentInterceptBlocker().onTouch(new View(activity), down));
  }
}
