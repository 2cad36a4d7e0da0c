/*
 * Drives a circular progress view from a running animator: on every frame the animated fraction,
 * from 0 to 1, becomes the view's progress.
 */
package app.animation;

import android.animation.ValueAnimator;

import app.ui.CircularProgressView;

/** Copies an animator's fraction into a progress view and redraws it. */
public final class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final CircularProgressView view;
    public final int kind;

    public ViewUpdateListener(CircularProgressView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.progress = animation.getAnimatedFraction();
        // Assigning the field alone schedules no drawing, so the view is asked to redraw with the
        // new value.
        view.invalidate();
    }
}
