// Stand-in for the bundled media library: converts between media items and legacy metadata.
package z1;

import android.graphics.Bitmap;

public final class q_2 {
    private q_2() {
    }

    /** The legacy metadata of item, with its artwork. */
    public static A1.W_2 g(media.common.MediaItem item, Bitmap artwork) {
        return new A1.W_2(item.mediaId, item.title, item.artist, artwork);
    }
}
