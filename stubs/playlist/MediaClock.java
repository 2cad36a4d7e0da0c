// Stand-in for the bundled media library: one playlist item's source: its period ids, uid and window offset.
package playlist;

import java.util.ArrayList;
import java.util.List;

public final class MediaClock {
    /** The periods created from this item (app.loading.TrackInfo). */
    public final List<Object> periodIds = new ArrayList<>();
    public final Object uid = new Object();
    /** Added to the item's window indices; its first window's index in the playlist. */
    public int indexOffset;
}
