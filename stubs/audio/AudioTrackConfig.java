// Stand-in for the bundled media library: how an AudioTrack is configured.
package audio;

public final class AudioTrackConfig {
    /** AudioFormat ENCODING_ value. */
    public final int encoding;
    public final int sampleRate;
    /** AudioFormat CHANNEL_OUT_ mask. */
    public final int channelMask;
    public final int channelCount;
    public final int bufferSize;

    public AudioTrackConfig(int encoding, int sampleRate, int channelMask, int channelCount, int bufferSize) {
        this.encoding = encoding;
        this.sampleRate = sampleRate;
        this.channelMask = channelMask;
        this.channelCount = channelCount;
        this.bufferSize = bufferSize;
    }

    /** Bytes per frame: all channels of one sample. */
    public int frameSize() {
        return channelCount * bytesPerSample(encoding);
    }

    public static int bytesPerSample(int encoding) {
        switch (encoding) {
            case android.media.AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case android.media.AudioFormat.ENCODING_PCM_24BIT_PACKED:
                return 3;
            case android.media.AudioFormat.ENCODING_PCM_FLOAT:
            case android.media.AudioFormat.ENCODING_PCM_32BIT:
                return 4;
            default:
                return 2;
        }
    }
}
