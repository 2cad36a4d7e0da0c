// Stand-in for the bundled media library: extracts the PCM samples of a WAV file with the WAV output writer.
package x1;

import P0.q_2;
import P0.r_2;
import media.common.ParserException;

public final class WavExtractor {
    public final r_2 output;
    public e_2 format;
    public OutputWriter writer;
    public long dataStart;
    public long dataEnd;

    public WavExtractor(r_2 output) {
        this.output = output;
    }

    /** Reads the header, announces the track and seek map, and leaves input at the first sample byte. */
    public void readHeaders(q_2 input) throws ParserException {
        int[] type = new int[1];
        format = WavHeaderReader.readFormat(input, type);
        int encoding = WavHeaderReader.pcmEncoding(type[0], format.d);
        if (encoding == -1) {
            throw new ParserException("Unsupported WAV format type " + type[0] + " with " + format.d + " bits", null, false);
        }
        long[] bounds = WavHeaderReader.readDataBounds(input);
        dataStart = bounds[0];
        dataEnd = bounds[1];
        writer = new PassthroughOutputWriter(output, output.p_3(0, 1), format, "audio/raw", encoding);
        output.l();
        writer.b((int) dataStart, dataEnd);
        writer.a(0L);
    }

    /** Continues reading after a seek to timeUs (input positioned at the matching block). */
    public void seek(long timeUs) {
        writer.a(timeUs);
    }

    /** Reads about 100 ms of samples; returns true once the data chunk is used up. */
    public boolean read(q_2 input) {
        return writer.c(input, dataEnd - input.getPosition());
    }
}
