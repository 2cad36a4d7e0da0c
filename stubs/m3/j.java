// Stand-in for the bundled media library: extractor input (second copy of the library; same contract as P0.q_2).
package m3;

public interface j {
    int read(byte[] buffer, int offset, int length) throws X3.H_2, X3.O, X3.b_2, X3.g_2, X3.w_2, X3.z_2,
            z0.a_2, z0.d_2, z0.n_2, z0.q_2, z0.u_2, z0.y_2;

    /** Reads exactly length bytes; false only when allowEndOfInput and the input ended first. */
    boolean b(byte[] buffer, int offset, int length, boolean allowEndOfInput);

    /** Peeks exactly length bytes; false only when allowEndOfInput and the input ended first. */
    boolean f(byte[] buffer, int offset, int length, boolean allowEndOfInput);

    void readFully(byte[] buffer, int offset, int length);

    /** Skips exactly length bytes. */
    void h(int length);

    /** Peeks up to length bytes into buffer[offset..]; returns the count, or -1 at end of input. */
    int j(int offset, byte[] buffer, int length);

    /** Peeks exactly length bytes into buffer[offset..]. */
    void d(int offset, byte[] buffer, int length);

    /** Moves the peek position by exactly length bytes. */
    void o(int length);

    /** Puts the peek position back at the read position. */
    void n();

    /** Returns the peek position. */
    long g();

    /** Returns how many bytes are peeked ahead of the read position. */
    int y();

    long getPosition();

    long getLength();
}
