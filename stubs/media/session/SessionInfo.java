// Stand-in for the bundled media library: a choice of tracks (indices) within a track group.
package media.session;

import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;
import media.player.MediaSourceInfo;
import media.track.TrackBundle;

public final class SessionInfo implements MediaSourceInfo {
    public static final String KEY_TRACK_BUNDLE = "0";
    public static final String KEY_VALUES = "1";

    public final TrackBundle group;
    public final List<Integer> trackIndices;

    public SessionInfo(TrackBundle group, List<Integer> trackIndices) {
        for (int index : trackIndices) {
            if (index < 0 || index >= group.length) {
                throw new IndexOutOfBoundsException("track " + index + " of " + group.length);
            }
        }
        this.group = group;
        this.trackIndices = new ArrayList<>(trackIndices);
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBundle(KEY_TRACK_BUNDLE, group.toBundle());
        int[] values = new int[trackIndices.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = trackIndices.get(i);
        }
        bundle.putIntArray(KEY_VALUES, values);
        return bundle;
    }
}
