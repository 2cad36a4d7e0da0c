// Stand-in for the bundled media library: how large an AudioTrack buffer to ask for.
package D0;

public final class E_2 {
    /** Four times the platform minimum: fewer underruns. */
    public static final E_2 a = new E_2(4);
    /** The platform minimum: lowest latency. */
    public static final E_2 b = new E_2(1);

    public final int multiplier;

    public E_2(int multiplier) {
        this.multiplier = multiplier;
    }

    public int bufferSize(int minBufferSize) {
        return minBufferSize * multiplier;
    }
}
