// Stand-in for the bundled media library: a group of tracks (id and count), storable in a Bundle.
package media.track;

import android.os.Bundle;
import media.player.DecoderFactory;
import media.player.MediaSourceInfo;

public final class TrackBundle implements MediaSourceInfo {
    public static final DecoderFactory CREATOR = bundle -> new TrackBundle(bundle.getString("id", ""), bundle.getInt("length"));

    public final String id;
    public final int length;

    public TrackBundle(String id, int length) {
        this.id = id;
        this.length = length;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putInt("length", length);
        return bundle;
    }
}
