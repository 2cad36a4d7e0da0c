// Stand-in for the concurrency library's marker value of a cancelled future.
package futures;

public final class CancelledState {
    public final boolean interrupt;

    public CancelledState(boolean interrupt) {
        this.interrupt = interrupt;
    }
}
