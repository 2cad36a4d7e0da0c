// Stand-in for the bundled media library: lets one thread wait until another signals that it is done.
package app.data;

public final class VerificationDialogHost {
    private boolean signalled;

    /** Marks the work done and wakes every waiter. */
    public synchronized void signal() {
        signalled = true;
        notifyAll();
    }

    /** Waits up to timeoutMs for the signal; returns whether it came. */
    public synchronized boolean block(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!signalled) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }
}
