// Stand-in for the bundled media library: how large an AudioTrack buffer to ask for.
package audio;

public final class AudioTrackBufferSizes {
    /** Four times the platform minimum: fewer underruns. */
    public static final AudioTrackBufferSizes FOUR_TIMES_MINIMUM = new AudioTrackBufferSizes(4);
    /** The platform minimum: lowest latency. */
    public static final AudioTrackBufferSizes MINIMUM = new AudioTrackBufferSizes(1);

    public final int multiplier;

    public AudioTrackBufferSizes(int multiplier) {
        this.multiplier = multiplier;
    }

    public int bufferSize(int minBufferSize) {
        return minBufferSize * multiplier;
    }
}
