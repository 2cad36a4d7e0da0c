package app.backup;

import android.widget.FrameLayout;

import app.ui.GameBubble;

/**
 * Places the game bubble once its parent is laid out: at the side and height fraction saved by
 * the last drag ("right", "yf"), by default on the right at 62% of the height.
 */
public final class BubbleRepositionTask implements Runnable {
    public final GameBubble bubble;
    public final FrameLayout frame;
    public final FrameLayout parent;
    public final int size;
    public final int margin;

    public BubbleRepositionTask(GameBubble bubble, FrameLayout frame, FrameLayout parent, int size, int margin) {
        this.bubble = bubble;
        this.frame = frame;
        this.parent = parent;
        this.size = size;
        this.margin = margin;
    }

    @Override
    public void run() {
        int width = parent.getWidth();
        int height = parent.getHeight();
        boolean right = bubble.prefs.getBoolean("right", true);
        frame.setX(right ? width - size - margin : margin);
        frame.setY(bubble.clampBubbleY(bubble.prefs.getFloat("yf", 0.62f) * height, height, size));
    }
}
