// Stand-in for the bundled media library: seek map.
package P0;

public interface D_2 {
    /** Whether seeking is possible. */
    boolean b();

    /** Returns the seek points around timeUs. */
    C_2 e(long timeUs);

    /** Returns the duration in microseconds. */
    long f();
}
