// Stand-in for the bundled media library: track output (second copy of the library).
package m3;

public interface s_2 {
    /** Receives the track format. */
    void c(g3.D_2 format);

    /** Appends up to length bytes from input; returns the count, or -1 at end of input. */
    int e(j input, int length, boolean allowEndOfInput);

    /** Marks one sample of size bytes ending offset bytes before the end of the appended data. */
    void d(long timeUs, int flags, int size, int offset, Object cryptoData);
}
