// Stand-in for the bundled media library: extractor input (bytes read in order, with a peek window ahead of the read position).
package P0;

/**
 * Extractor input. Peeking reads ahead without moving the read position; reading drops any peeked
 * bytes it passes. Methods that take (offset, buffer, length) use that argument order.
 */
public interface q_2 {
    /** Reads up to length bytes into buffer[offset..]; returns the count, or -1 at end of input. */
    int read(byte[] buffer, int offset, int length) throws X3.H_2, X3.O, X3.b_2, X3.g_2, X3.w_2, X3.z_2,
            z0.a_2, z0.d_2, z0.n_2, z0.q_2, z0.u_2, z0.y_2;

    /** Reads exactly length bytes; false only when allowEndOfInput and the input ended first. */
    boolean b(byte[] buffer, int offset, int length, boolean allowEndOfInput);

    /** Peeks exactly length bytes; false only when allowEndOfInput and the input ended first. */
    boolean f(byte[] buffer, int offset, int length, boolean allowEndOfInput);

    /** Reads exactly length bytes; throws EOFException (unchecked wrapper) at end of input. */
    void readFully(byte[] buffer, int offset, int length);

    /** Skips up to length bytes; returns the count skipped, or -1 at end of input. */
    int k(int length);

    /** Skips exactly length bytes. */
    void h(int length);

    /** Moves the peek position by length; false only when allowEndOfInput and the input ended. */
    boolean r(int length, boolean allowEndOfInput);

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

    long getPosition();

    /** Returns the total length, or -1 when unknown. */
    long getLength();
}
