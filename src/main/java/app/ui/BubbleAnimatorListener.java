package app.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

/** End of the game bubble's long press: the bubble shrinks away and the game is left. */
public final class BubbleAnimatorListener extends AnimatorListenerAdapter {
    public final GameBubbleTouchListener touchListener;
    public final FrameLayout bubble;
    public final Activity activity;
    private boolean cancelled;

    public BubbleAnimatorListener(GameBubbleTouchListener touchListener, FrameLayout bubble, Activity activity) {
        this.touchListener = touchListener;
        this.bubble = bubble;
        this.activity = activity;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (cancelled) return;
        // The release that follows is not a tap.
        touchListener.consumed = true;
        touchListener.bubbleView.setVisibility(View.GONE);
        GameBubble controller = touchListener.controller;
        bubble.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(160).withEndAction(controller::resetGame).start();
        Toast.makeText(activity, "\u5df2\u5173\u95ed\u5927\u8bdd\u9ab0\u6d6e\u7a97", Toast.LENGTH_SHORT).show();
    }
}
