// Stand-in for the bundled media library: seek map.
package media.extractor;

public interface SeekMap {
    /** Whether seeking is possible. */
    boolean b();

    /** Returns the seek points around timeUs. */
    SeekPoints e(long timeUs);

    /** Returns the duration in microseconds. */
    long f();
}
