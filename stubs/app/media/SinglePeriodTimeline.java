// Stand-in for the bundled media library: a timeline of one window with one period.
package app.media;

public final class SinglePeriodTimeline extends MediaTimeline {
    public final Object uid;
    /** Duration, or -9223372036854775807 when unknown. */
    public final long durationUs;
    public final boolean isSeekable;

    public SinglePeriodTimeline(Object uid, long durationUs, boolean isSeekable) {
        this.uid = uid;
        this.durationUs = durationUs;
        this.isSeekable = isSeekable;
    }

    @Override
    public int getPeriodCount() {
        return 1;
    }

    @Override
    public TimelinePeriod getPeriod(int index, TimelinePeriod period) {
        if (index != 0) {
            throw new IndexOutOfBoundsException();
        }
        return period.set(uid, 0, durationUs, 0);
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        return this.uid.equals(uid) ? 0 : -1;
    }
}
