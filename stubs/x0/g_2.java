// Stand-in for the bundled media library: a condition that threads can wait on until it is opened.
package x0;

public final class g_2 {
    private boolean open;

    /** Opens the condition and wakes every waiter; returns whether it was closed before. */
    public synchronized boolean e() {
        if (open) {
            return false;
        }
        open = true;
        notifyAll();
        return true;
    }

    /** Blocks until the condition is open. */
    public synchronized void a() throws InterruptedException {
        while (!open) {
            wait();
        }
    }
}
