// Stand-in for the bundled media library: one group of media segments (times, uris, states), storable in a Bundle.
package segment;

import android.net.Uri;
import android.os.Bundle;
import bundle.BundleConvertible;
import bundle.BundleCreator;
import java.util.ArrayList;
import java.util.Arrays;

public final class Segment implements BundleConvertible {
    public static final String KEY_DURATION = "0";
    public static final String KEY_SEQUENCE_NUMBER = "1";
    public static final String KEY_TYPE = "2";
    public static final String KEY_URIS = "3";
    public static final String KEY_KEY_INDICES = "4";
    public static final String KEY_START_TIMES = "5";
    public static final String KEY_QUEUE_NUMBER = "6";
    public static final String KEY_SEQUENCE_STRICT = "7";
    public static final BundleCreator CREATOR = new app.messaging.dispatch.DispatchAdapter(27);

    public final long durationUs;
    public final int mediaSequenceNumber;
    public final int type;
    public final int[] keyIndices;
    public final Uri[] uris;
    public final long[] startTimesUs;
    public final long queueNumber;
    public final boolean sequenceStrict;

    public Segment(long durationUs, int mediaSequenceNumber, int type, int[] keyIndices, Uri[] uris, long[] startTimesUs,
            long queueNumber, boolean sequenceStrict) {
        this.durationUs = durationUs;
        this.mediaSequenceNumber = mediaSequenceNumber;
        this.type = type;
        this.keyIndices = keyIndices;
        this.uris = uris;
        this.startTimesUs = startTimesUs;
        this.queueNumber = queueNumber;
        this.sequenceStrict = sequenceStrict;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_DURATION, durationUs);
        bundle.putInt(KEY_SEQUENCE_NUMBER, mediaSequenceNumber);
        bundle.putInt(KEY_TYPE, type);
        bundle.putParcelableArrayList(KEY_URIS, new ArrayList<>(Arrays.asList(uris)));
        bundle.putIntArray(KEY_KEY_INDICES, keyIndices);
        bundle.putLongArray(KEY_START_TIMES, startTimesUs);
        bundle.putLong(KEY_QUEUE_NUMBER, queueNumber);
        bundle.putBoolean(KEY_SEQUENCE_STRICT, sequenceStrict);
        return bundle;
    }
}
