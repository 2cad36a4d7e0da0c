// Stand-in for the bundled media library: an input whose bytes can be peeked at (for timestamp search).
package seeking;

public interface InputSource {
    long getPosition();

    /** Total length, or -1 when unknown. */
    long getLength();

    /** Peeks exactly length bytes into target[offset..] without moving the read position. */
    void peekFully(int offset, byte[] target, int length);
}
