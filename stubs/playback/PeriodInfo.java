// Stand-in for the bundled media library: one period of a timeline (second copy; filled in by the timeline).
package playback;

public final class PeriodInfo {
    public Object uid;
    public long durationUs;
    /** Where the period starts in its window. */
    public long windowOffsetUs;

    public PeriodInfo set(Object uid, long durationUs, long windowOffsetUs) {
        this.uid = uid;
        this.durationUs = durationUs;
        this.windowOffsetUs = windowOffsetUs;
        return this;
    }
}
