// Stand-in for the bundled media library: a live stream's playback offsets and speed limits.
package playback;

public final class PlaybackBounds {
    /** Offsets from the live edge in ms; Long.MIN_VALUE + 1 when unset. */
    public final long targetOffsetMs;
    public final long minOffsetMs;
    public final long maxOffsetMs;
    /** Playback speed limits; -Float.MAX_VALUE when unset. */
    public final float minPlaybackSpeed;
    public final float maxPlaybackSpeed;

    public PlaybackBounds(long targetOffsetMs, long minOffsetMs, long maxOffsetMs, float minPlaybackSpeed, float maxPlaybackSpeed) {
        this.targetOffsetMs = targetOffsetMs;
        this.minOffsetMs = minOffsetMs;
        this.maxOffsetMs = maxOffsetMs;
        this.minPlaybackSpeed = minPlaybackSpeed;
        this.maxPlaybackSpeed = maxPlaybackSpeed;
    }
}
