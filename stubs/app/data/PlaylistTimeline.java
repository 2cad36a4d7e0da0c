// Stand-in for the bundled media library: the timelines of a playlist's items, joined in order.
package app.data;

import app.media.MediaTimeline;
import app.media.TimelinePeriod;

public final class PlaylistTimeline extends MediaTimeline {
    public final MediaTimeline[] timelines;
    public final Object[] uids;

    public PlaylistTimeline(MediaTimeline[] timelines, Object[] uids) {
        this.timelines = timelines;
        this.uids = uids;
    }

    @Override
    public int getPeriodCount() {
        int count = 0;
        for (MediaTimeline timeline : timelines) {
            count += timeline.getPeriodCount();
        }
        return count;
    }

    @Override
    public TimelinePeriod getPeriod(int index, TimelinePeriod period) {
        for (int i = 0; i < timelines.length; i++) {
            int count = timelines[i].getPeriodCount();
            if (index < count) {
                timelines[i].getPeriod(index, period);
                // This stub sets the child's position in the array, unlike the library's
                // concatenated timeline, which adds the child's first window index to the window
                // index the child gave.
                period.windowIndex = i;
                return period;
            }
            index -= count;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getIndexOfPeriod(Object uid) {
        int offset = 0;
        for (MediaTimeline timeline : timelines) {
            int index = timeline.getIndexOfPeriod(uid);
            if (index != -1) {
                return offset + index;
            }
            offset += timeline.getPeriodCount();
        }
        return -1;
    }
}
