// Stand-in for the bundled media library: one WebVTT cue with its timing.
package webvtt;

public final class CueEntry {
    public final String id;
    public final long startTimeUs;
    public final long endTimeUs;
    public final CharSequence text;
    /** The settings after the timing, such as "line:0 align:start". */
    public final String settings;

    public CueEntry(String id, long startTimeUs, long endTimeUs, CharSequence text, String settings) {
        this.id = id;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.text = text;
        this.settings = settings;
    }
}
