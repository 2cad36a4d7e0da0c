// Stand-in for the bundled media library: one period of a timeline (filled in by the timeline).
package app.media;

public final class TimelinePeriod {
    public Object uid;
    public int windowIndex;
    /** Duration, or -9223372036854775807 when unknown. */
    public long durationUs;
    /** Where the period starts within its window. */
    public long positionInWindowUs;

    public TimelinePeriod set(Object uid, int windowIndex, long durationUs, long positionInWindowUs) {
        this.uid = uid;
        this.windowIndex = windowIndex;
        this.durationUs = durationUs;
        this.positionInWindowUs = positionInWindowUs;
        return this;
    }
}
