// Stand-in for the bundled media library: a list of track groups, storable in a Bundle.
package track;

import android.os.Bundle;
import bundle.BundleConvertible;
import java.util.ArrayList;

public final class TrackInfoList implements BundleConvertible {
    public static final String KEY_TRACKS = "0";

    public final TrackInfo[] tracks;

    public TrackInfoList(TrackInfo... tracks) {
        this.tracks = tracks;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        ArrayList<Bundle> list = new ArrayList<>();
        for (TrackInfo track : tracks) {
            list.add(track.toBundle());
        }
        bundle.putParcelableArrayList(KEY_TRACKS, list);
        return bundle;
    }
}
