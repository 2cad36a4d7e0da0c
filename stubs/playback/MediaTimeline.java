// Stand-in for the bundled media library: a timeline of periods (second copy).
package playback;

public abstract class MediaTimeline {
    public static final MediaTimeline EMPTY = new MediaTimeline() {
        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public PeriodInfo getPeriod(Object uid, PeriodInfo period) {
            throw new IllegalArgumentException("Empty timeline");
        }
    };

    public abstract boolean isEmpty();

    /** Fills period with the period whose uid is given. */
    public abstract PeriodInfo getPeriod(Object uid, PeriodInfo period);
}
