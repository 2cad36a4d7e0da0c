/*
 * Handles touches on a floating game bubble. A press shrinks it and schedules a long-press task;
 * moving past touchSlop turns the press into a drag and shows a close target at the bottom. On
 * release the bubble is dismissed if over that target, otherwise snapped to the nearer side edge
 * with its place saved, and a plain tap opens the game message. The fields carry one gesture's
 * state between events and are reset on ACTION_DOWN, while handler, diceView and prefs live on
 * controller.
 */
package app.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.playback.TaskRunnable;
import org.thoughtcrime.securesms.ApplicationContext;
import org.thoughtcrime.securesms.WebxdcActivity;

public final class GameBubbleTouchListener implements View.OnTouchListener {

    public final GameBubble controller;
    public final CircularProgressView bubbleView;
    public final FrameLayout bubble;
    public final Activity activity;
    /**
     * Raw screen coordinates of the press, so the drag offset is not skewed by the bubble moving
     * under the finger.
     */
    public float touchDownRawX, touchDownRawY;
    public float startX, startY;
    public boolean dragged;
    /**
     * Once true, the rest of the gesture is swallowed; ACTION_DOWN clears it.
     */
    public boolean consumed;
    public android.animation.ValueAnimator animator;
    public final int touchSlop;
    public final FrameLayout rootLayout;
    public final int bubbleSize;
    public final int margin;
    public final TaskRunnable longPressRunnable;

    public GameBubbleTouchListener(GameBubble controller,
                                   CircularProgressView bubbleView, FrameLayout bubble,
                                   Activity activity,
                                   int touchSlop, FrameLayout rootLayout,
                                   int bubbleSize, int margin) {
        this.controller = controller;
        this.bubbleView = bubbleView;
        this.bubble = bubble;
        this.activity = activity;
        this.touchSlop = touchSlop;
        this.rootLayout = rootLayout;
        this.bubbleSize = bubbleSize;
        this.margin = margin;
        this.longPressRunnable = new TaskRunnable(this, bubbleView, bubble, activity, 2);
    }

    /**
     * Cancels the pending long press and any progress animation and hides the ring at zero, so a
     * later gesture starts from a blank state.
     */
    public final void resetBubble() {
        controller.handler.removeCallbacks(longPressRunnable);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        bubbleView.progress = 0f;
        bubbleView.invalidate();
        bubbleView.setVisibility(View.GONE);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ApplicationContext app = controller.appContext;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                startX = bubble.getX();
                startY = bubble.getY();
                dragged = false;
                consumed = false;
                bubble.animate().scaleX(0.92f).scaleY(0.92f).setDuration(90).start();
                // longPressRunnable runs 200 ms after the press unless a drag or release cancels
                // it first through resetBubble.
                controller.handler.postDelayed(longPressRunnable, 200);
                return true;

            case MotionEvent.ACTION_MOVE:
                if (consumed) return true;
                float dx = event.getRawX() - touchDownRawX;
                float dy = event.getRawY() - touchDownRawY;
                // Example: with touchSlop 16, a move of 10 right and 13 down is about 16.4 away
                // and starts a drag; smaller jitter keeps it a tap.
                if (!dragged && Math.hypot(dx, dy) > touchSlop) {
                    dragged = true;
                    resetBubble();
                    controller.removeDiceView();
                    // Close target shown at the bottom while dragging
                    TextView closeView = new TextView(rootLayout.getContext());
                    closeView.setTag("aa_game_bubble_close");
                    closeView.setText("\u2715");
                    closeView.setTextColor(Color.WHITE);
                    closeView.setTextSize(22f);
                    closeView.setGravity(Gravity.CENTER);
                    GradientDrawable background = new GradientDrawable();
                    background.setShape(GradientDrawable.OVAL);
                    background.setColor(-870573026);
                    background.setStroke(controller.dp(1f), 1728053247);
                    closeView.setBackground(background);
                    closeView.setElevation(controller.dp(6f));
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(controller.dp(60f), controller.dp(60f),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    params.bottomMargin = controller.dp(40f);
                    // Inserted at the bubble layout's index so it is drawn beneath the bubble;
                    // storing it in diceView lets isOverlappingDice and removeDiceView find it.
                    rootLayout.addView(closeView, rootLayout.indexOfChild(controller.bubbleLayout), params);
                    closeView.setAlpha(0f);
                    closeView.animate().alpha(1f).setDuration(150).start();
                    controller.diceView = closeView;
                }
                if (dragged) {
                    bubble.setX(startX + dx);
                    bubble.setY(startY + dy);
                    // The close target grows to 1.25 while overlapped; the scale check keeps it
                    // from restarting the animation on every move.
                    boolean closeOver = GameBubble.isOverlappingDice(controller, bubble);
                    View dice = controller.diceView;
                    if (dice != null) {
                        float s = closeOver ? 1.25f : 1f;
                        if (dice.getScaleX() != s) {
                            dice.animate().scaleX(s).scaleY(s).setDuration(100).start();
                        }
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (consumed) return true;
                // Read before resetBubble, which cancels and clears animator; progress past 0.05
                // counts as a long press, so the release is not also a tap.
                boolean longPressFired = animator != null && animator.getAnimatedFraction() > 0.05f;
                resetBubble();

                bubble.animate().scaleX(1f).scaleY(1f).setDuration(90).start();

                if (dragged) {
                    boolean closeOver = GameBubble.isOverlappingDice(controller, bubble);
                    controller.removeDiceView();

                    if (closeOver) {
                        bubble.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(160)
                                .withEndAction(new ExitTask(controller, 1)).start();
                        Toast.makeText(app, "已关闭大话骰浮窗", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    boolean right;
                    int pw = rootLayout.getWidth();
                    int ph = rootLayout.getHeight();
                    float targetX;
                    float targetY;
                    // Example: width 1080, bubbleSize 150, margin 20 and x 600 give a center of
                    // 675, past 540, so the bubble snaps right to x 910.
                    right = bubble.getX() + bubbleSize / 2f > pw / 2f;
                    targetX = right ? pw - bubbleSize - margin : margin;
                    targetY = controller.clampBubbleY(bubble.getY(), ph, bubbleSize);

                    bubble.animate().x(targetX).y(targetY).setDuration(220)
                            .setInterpolator(new android.view.animation.DecelerateInterpolator()).start();

                    controller.prefs.edit().putBoolean("right", right)
                            .putFloat("yf", ph > 0 ? targetY / ph : .62f).apply();
                    return true;
                }

                // A cancel or long press ends here; only a short release that was not a drag
                // reaches the game logic.
                if (event.getActionMasked() != MotionEvent.ACTION_UP || longPressFired) return true;
                if (controller.checkAutoExit()) return true;
                if (!controller.hasValidGameMsg()) {
                    controller.resetGame();
                    Toast.makeText(app, "这局游戏已不存在", Toast.LENGTH_SHORT).show();
                    return true;
                }
                try {
                    // Brings a running game screen forward if there is one, else opens the message
                    // fresh; any failure is only logged and the touch still counts as handled.
                    if (!WebxdcActivity.showIfRunning(activity, controller.accountId, controller.msgId)) {
                        android.util.Log.i("AAGameBubble",
                                "AAFirstPaint open: new game screen msg=" + controller.msgId);
                        WebxdcActivity.openWebxdc(controller.msgId, activity, "", false);
                    }
                } catch (Throwable t) {
                    android.util.Log.w("AAGameBubble", "open failed", t);
                }
                return true;
        }
        // Other actions, such as extra pointers, are left unhandled.
        return false;
    }
}
