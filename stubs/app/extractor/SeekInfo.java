// Stand-in for the bundled media library: what a stream says about seeking and its duration.
package app.extractor;

public interface SeekInfo {
    boolean isSeekable();

    /** Duration, or -9223372036854775807 when unknown. */
    long getDurationUs();
}
