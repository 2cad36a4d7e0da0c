// Stand-in for the bundled media library: which parsed cues a subtitle parser should output.
package subtitle;

public final class OutputOptions {
    /** Cues before this time are left out unless outputAllCues; -9223372036854775807 means unset. */
    public final long startTimeUs;
    public final boolean outputAllCues;

    public OutputOptions(long startTimeUs, boolean outputAllCues) {
        this.startTimeUs = startTimeUs;
        this.outputAllCues = outputAllCues;
    }
}
