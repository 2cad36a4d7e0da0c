// Stand-in for the bundled media library: WAV output writer (second copy of the library).
package x3;

public interface b_2 {
    /** Resets the writer for a new read starting at timeUs. */
    void a(long timeUs);

    /** Announces the data chunk [dataStart, dataEnd) to the output. */
    void b(int dataStart, long dataEnd);

    /** Consumes up to bytesLeft bytes; true once they are used up or the input ends. */
    boolean d(m3.j input, long bytesLeft);
}
