// Stand-in for the bundled media library: track output (receives the format, the sample bytes and the sample boundaries).
package media.extractor;

import P0.q_2;

public interface TrackOutput {
    /** Receives the track format. */
    void a(media.common.Format format);

    /** Appends up to length bytes from input; returns the count, or -1 at end of input. */
    int b(q_2 input, int length, boolean allowEndOfInput);

    /**
     * Marks one sample: size bytes that end offset bytes before the end of the data appended so
     * far. cryptoData is null for clear samples.
     */
    void e(long timeUs, int flags, int size, int offset, Object cryptoData);
}
