/*
 * Completes a view animation: when it ends, the view gets its target visibility and the result is
 * set to true.
 */
package app.backup;

import android.view.View;
import android.view.animation.Animation;

import future.VisibilityResult;

/** Sets the view's final visibility when its animation ends, then completes the result. */
public final class AnimationEndListener implements Animation.AnimationListener {
    public final View view;
    public final int visibility;
    public final VisibilityResult result;

    public AnimationEndListener(View view, int visibility, VisibilityResult result) {
        this.view = view;
        this.visibility = visibility;
        this.result = result;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Set before the result so that code waiting on it sees the final visibility.
        view.setVisibility(visibility);
        result.set(Boolean.TRUE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
