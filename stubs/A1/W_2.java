// Stand-in for the bundled media library: the metadata of a legacy queue item.
package A1;

import android.graphics.Bitmap;

public final class W_2 {
    public final String mediaId;
    public final CharSequence title;
    public final CharSequence artist;
    public final Bitmap art;

    public W_2(String mediaId, CharSequence title, CharSequence artist, Bitmap art) {
        this.mediaId = mediaId;
        this.title = title;
        this.artist = artist;
        this.art = art;
    }
}
