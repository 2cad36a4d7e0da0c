// Stand-in for the bundled media library: hands out increasing sequence numbers.
package G0;

public final class d_2 {
    private int next;

    public synchronized int m() {
        return next++;
    }
}
