package app.ui;

/** Game bubble step: kind 0 runs the auto-exit check, kind 1 forgets the game. */
public final class ExitTask implements Runnable {
    public final GameBubble bubble;
    public final int kind;

    public ExitTask(GameBubble bubble, int kind) {
        this.bubble = bubble;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            bubble.checkAutoExit();
        } else {
            bubble.resetGame();
        }
    }
}
