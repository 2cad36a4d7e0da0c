// Stand-in for the bundled media library: a timeline of windows made of periods.
package app.media;

/** The base timeline has one period per window; subclasses list their periods. */
public abstract class MediaTimeline {
    /** A timeline with no periods. */
    public static final MediaTimeline EMPTY = new MediaTimeline() {
        @Override
        public int getPeriodCount() {
            return 0;
        }

        @Override
        public TimelinePeriod getPeriod(int index, TimelinePeriod period) {
            throw new IndexOutOfBoundsException();
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            return -1;
        }
    };

    public abstract int getPeriodCount();

    /** Fills period with the period at index and returns it. */
    public abstract TimelinePeriod getPeriod(int index, TimelinePeriod period);

    /** Returns the index of the period with this uid, or -1. */
    public abstract int getIndexOfPeriod(Object uid);

    public boolean isEmpty() {
        return getPeriodCount() == 0;
    }

    /** Fills period with the period whose uid is given; throws when there is none. */
    public TimelinePeriod getPeriodByUid(Object uid, TimelinePeriod period) {
        int index = getIndexOfPeriod(uid);
        if (index == -1) {
            throw new IllegalArgumentException("No period " + uid);
        }
        return getPeriod(index, period);
    }
}
