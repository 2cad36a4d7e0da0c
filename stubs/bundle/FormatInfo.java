// Stand-in for the bundled media library: a track format as stored in a Bundle (id, mime type, bitrate).
package bundle;

import android.os.Bundle;

public final class FormatInfo implements BundleConvertible {
    public static final BundleCreator CREATOR = bundle -> new FormatInfo(bundle.getString("id"),
            bundle.getString("sampleMimeType"), bundle.getInt("bitrate", -1));

    public final String id;
    public final String sampleMimeType;
    public final int bitrate;

    public FormatInfo(String id, String sampleMimeType, int bitrate) {
        this.id = id;
        this.sampleMimeType = sampleMimeType;
        this.bitrate = bitrate;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("sampleMimeType", sampleMimeType);
        bundle.putInt("bitrate", bitrate);
        return bundle;
    }
}
