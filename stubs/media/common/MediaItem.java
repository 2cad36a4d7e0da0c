// Stand-in for the bundled media library: one media item (what to play and how to show it).
package media.common;

import android.net.Uri;
import java.util.Objects;

public final class MediaItem {
    public final String mediaId;
    public final Uri uri;
    public final String title;
    public final String artist;

    public MediaItem(String mediaId, Uri uri, String title, String artist) {
        this.mediaId = mediaId;
        this.uri = uri;
        this.title = title;
        this.artist = artist;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MediaItem)) {
            return false;
        }
        MediaItem other = (MediaItem) obj;
        return Objects.equals(mediaId, other.mediaId) && Objects.equals(uri, other.uri)
                && Objects.equals(title, other.title) && Objects.equals(artist, other.artist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaId, uri, title, artist);
    }
}
