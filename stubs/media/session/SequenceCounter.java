// Stand-in for the bundled media library: hands out increasing sequence numbers.
package media.session;

public final class SequenceCounter {
    private int next;

    public synchronized int next() {
        return next++;
    }
}
