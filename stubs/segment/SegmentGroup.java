// Stand-in for the bundled media library: the segment groups of a stream with base time and duration.
package segment;

import android.os.Bundle;
import bundle.BundleConvertible;
import java.util.ArrayList;

public final class SegmentGroup implements BundleConvertible {
    public static final String KEY_SEGMENTS = "1";
    public static final String KEY_BASE_TIME = "2";
    public static final String KEY_DURATION = "3";
    public static final String KEY_TYPE = "4";

    public final Segment[] segments;
    public final long baseTimeUs;
    public final long durationUs;
    public final int type;

    public SegmentGroup(Segment[] segments, long baseTimeUs, long durationUs, int type) {
        this.segments = segments;
        this.baseTimeUs = baseTimeUs;
        this.durationUs = durationUs;
        this.type = type;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        ArrayList<Bundle> list = new ArrayList<>();
        for (Segment segment : segments) {
            list.add(segment.toBundle());
        }
        bundle.putParcelableArrayList(KEY_SEGMENTS, list);
        bundle.putLong(KEY_BASE_TIME, baseTimeUs);
        bundle.putLong(KEY_DURATION, durationUs);
        bundle.putInt(KEY_TYPE, type);
        return bundle;
    }
}
