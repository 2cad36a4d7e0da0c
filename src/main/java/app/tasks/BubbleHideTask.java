package app.tasks;

import android.widget.FrameLayout;

import app.ui.GameBubble;

/** Fades the idle game bubble to half opacity (kind 11, posted 2.5 s after it is shown). */
public final class BubbleHideTask implements Runnable {
    public final GameBubble bubble;
    public final int kind;

    public BubbleHideTask(GameBubble bubble, int kind) {
        this.bubble = bubble;
        this.kind = kind;
    }

    @Override
    public void run() {
        FrameLayout frame = bubble.bubbleLayout;
        if (frame != null) {
            frame.animate().alpha(0.5f).setDuration(300).start();
        }
    }
}
