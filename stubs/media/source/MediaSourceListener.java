// Stand-in for the bundled media library: an analytics collector timed by a clock (third copy).
package media.source;

public final class MediaSourceListener {
    public final media.util.TrackSource clock;

    public MediaSourceListener(media.util.TrackSource clock) {
        this.clock = clock;
    }
}
