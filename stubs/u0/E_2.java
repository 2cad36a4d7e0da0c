// Stand-in for the bundled media library: one media item (what to play and how to show it).
package u0;

import android.net.Uri;
import java.util.Objects;

public final class E_2 {
    public final String mediaId;
    public final Uri uri;
    public final String title;
    public final String artist;

    public E_2(String mediaId, Uri uri, String title, String artist) {
        this.mediaId = mediaId;
        this.uri = uri;
        this.title = title;
        this.artist = artist;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof E_2)) {
            return false;
        }
        E_2 other = (E_2) obj;
        return Objects.equals(mediaId, other.mediaId) && Objects.equals(uri, other.uri)
                && Objects.equals(title, other.title) && Objects.equals(artist, other.artist);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaId, uri, title, artist);
    }
}
