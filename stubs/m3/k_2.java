// Stand-in for the bundled media library: extractor output (second copy of the library).
package m3;

public interface k_2 {
    /** Returns the track output for the given id, creating it on first use. */
    s_2 p(int id, int type);

    /** Called once every track has been announced. */
    void l();

    /** Receives the seek map of the stream. */
    void w(p_2 seekMap);
}
