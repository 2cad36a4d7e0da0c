// Stand-in for the bundled media library: the type of each known media metadata key
// (0 long, 1 text, 2 bitmap, 3 rating).
package media;

import java.util.HashMap;
import java.util.Map;

public final class AnnouncementPoster {
    public static final Map<String, Integer> keyTypes = new HashMap<>();

    static {
        String[] texts = {"TITLE", "ARTIST", "WRITER", "AUTHOR", "COMPOSER", "ALBUM", "ALBUM_ARTIST", "GENRE", "COMPILATION",
            "DATE", "ART_URI", "ALBUM_ART_URI", "DISPLAY_TITLE", "DISPLAY_SUBTITLE", "DISPLAY_DESCRIPTION", "DISPLAY_ICON_URI",
            "MEDIA_ID", "MEDIA_URI"};
        for (String key : texts) {
            keyTypes.put("android.media.metadata." + key, 1);
        }
        String[] longs = {"DURATION", "YEAR", "TRACK_NUMBER", "NUM_TRACKS", "DISC_NUMBER", "BT_FOLDER_TYPE", "ADVERTISEMENT",
            "DOWNLOAD_STATUS"};
        for (String key : longs) {
            keyTypes.put("android.media.metadata." + key, 0);
        }
        for (String key : new String[] {"ART", "ALBUM_ART", "DISPLAY_ICON"}) {
            keyTypes.put("android.media.metadata." + key, 2);
        }
        keyTypes.put("android.media.metadata.RATING", 3);
        keyTypes.put("android.media.metadata.USER_RATING", 3);
    }

    private AnnouncementPoster() {
    }
}
