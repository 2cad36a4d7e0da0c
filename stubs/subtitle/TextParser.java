// Stand-in for the bundled media library: a subtitle parser.
package subtitle;

import app.tasks.ResultConsumer;

public interface TextParser {
    /** Parses data[offset, offset + length) and hands the results to output. */
    void parse(byte[] data, int offset, int length, OutputOptions options, ResultConsumer output);

    /** Parses into the older time-indexed subtitle form (offset, data, length). */
    LegacySubtitle parseToLegacySubtitle(int offset, byte[] data, int length);

    /** Drops any state kept between calls. */
    void reset();
}
