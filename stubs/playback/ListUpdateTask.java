// Stand-in for the bundled media library: the timelines of a playlist, joined (second copy).
package playback;

public final class ListUpdateTask extends MediaTimeline {
    public final MediaTimeline[] childTimelines;

    public ListUpdateTask(MediaTimeline[] childTimelines) {
        this.childTimelines = childTimelines;
    }

    @Override
    public boolean isEmpty() {
        for (MediaTimeline child : childTimelines) {
            if (!child.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The period comes from the first child that has it; the offset is within its window. */
    @Override
    public PeriodInfo getPeriod(Object uid, PeriodInfo period) {
        for (MediaTimeline child : childTimelines) {
            if (!child.isEmpty()) {
                try {
                    return child.getPeriod(uid, period);
                } catch (IllegalArgumentException notHere) {
                    // Try the next child.
                }
            }
        }
        throw new IllegalArgumentException("No period " + uid);
    }
}
