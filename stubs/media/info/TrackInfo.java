// Stand-in for the bundled media library: colour information of a video track (space, range, transfer, HDR data).
package media.info;

import android.os.Bundle;
import media.player.MediaSourceInfo;

public final class TrackInfo implements MediaSourceInfo {
    public static final String KEY_FIRST_INT = "0";
    public static final String KEY_SECOND_INT = "1";
    public static final String KEY_THIRD_INT = "2";
    public static final String KEY_BYTES = "3";

    public final int colorSpace;
    public final int colorRange;
    public final int colorTransfer;
    public final byte[] hdrStaticInfo;

    public TrackInfo(int colorSpace, int colorRange, int colorTransfer, byte[] hdrStaticInfo) {
        this.colorSpace = colorSpace;
        this.colorRange = colorRange;
        this.colorTransfer = colorTransfer;
        this.hdrStaticInfo = hdrStaticInfo;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FIRST_INT, colorSpace);
        bundle.putInt(KEY_SECOND_INT, colorRange);
        bundle.putInt(KEY_THIRD_INT, colorTransfer);
        bundle.putByteArray(KEY_BYTES, hdrStaticInfo);
        return bundle;
    }
}
