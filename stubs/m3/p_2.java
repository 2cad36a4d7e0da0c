// Stand-in for the bundled media library: seek map (second copy of the library).
package m3;

public interface p_2 {
    /** Whether seeking is possible. */
    boolean b();

    /** Returns the seek points around timeUs. */
    media.extractor.SeekPoints e(long timeUs);

    /** Returns the duration in microseconds. */
    long f();
}
