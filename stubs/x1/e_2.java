// Stand-in for the bundled media library: the format chunk of a WAV file.
package x1;

public final class e_2 {
    /** Channel count. */
    public final int a;
    /** Frames per second. */
    public final int b;
    /** Bytes per block (one frame for PCM). */
    public final int c;
    /** Bits per sample. */
    public final int d;

    public e_2(int channels, int frameRate, int blockSize, int bitsPerSample) {
        this.a = channels;
        this.b = frameRate;
        this.c = blockSize;
        this.d = bitsPerSample;
    }
}
