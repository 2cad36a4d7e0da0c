// Stand-in for the bundled media library: a group of track formats with an id, storable in a Bundle.
package track;

import android.os.Bundle;
import bundle.BundleConvertible;
import bundle.BundleCreator;
import bundle.FormatInfo;
import java.util.ArrayList;

public final class TrackInfo implements BundleConvertible {
    public static final String KEY_FORMATS = "0";
    public static final String KEY_ID = "1";
    public static final BundleCreator CREATOR = new app.messaging.dispatch.DispatchAdapter(18);

    public final String id;
    public final FormatInfo[] formats;

    /**
     * Only an empty array is rejected here; the library's TrackGroup also derives a track type and
     * checks that the formats agree.
     */
    public TrackInfo(String id, FormatInfo[] formats) {
        if (formats.length == 0) {
            throw new IllegalArgumentException("A track group needs at least one format");
        }
        this.id = id;
        this.formats = formats;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        ArrayList<Bundle> list = new ArrayList<>();
        for (FormatInfo format : formats) {
            list.add(format.toBundle());
        }
        bundle.putParcelableArrayList(KEY_FORMATS, list);
        bundle.putString(KEY_ID, id);
        return bundle;
    }
}
