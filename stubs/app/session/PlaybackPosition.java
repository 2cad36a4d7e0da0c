// Stand-in for the bundled media library: a playback position reported by the session at a time.
package app.session;

public final class PlaybackPosition {
    /** When the position was taken (elapsed realtime ms). */
    public final long time;
    /** The media item index the position is in. */
    public final int itemIndex;
    public final long positionMs;

    public PlaybackPosition(long time, int itemIndex, long positionMs) {
        this.time = time;
        this.itemIndex = itemIndex;
        this.positionMs = positionMs;
    }
}
