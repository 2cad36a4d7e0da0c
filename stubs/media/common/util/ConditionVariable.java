// Stand-in for the bundled media library: a condition that threads can wait on until it is opened.
package media.common.util;

public final class ConditionVariable {
    private boolean open;

    /** Opens the condition and wakes every waiter; returns whether it was closed before. */
    public synchronized boolean open() {
        if (open) {
            return false;
        }
        open = true;
        notifyAll();
        return true;
    }

    /** Blocks until the condition is open. */
    public synchronized void block() throws InterruptedException {
        while (!open) {
            wait();
        }
    }
}
