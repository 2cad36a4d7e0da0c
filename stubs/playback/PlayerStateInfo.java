// Stand-in for the bundled media library: a snapshot of a player's state (second copy).
package playback;

public final class PlayerStateInfo {
    public final MediaTimeline timeline;
    public final source.PeriodId periodId;
    /** Where the position jumped to, for a discontinuity. */
    public final long discontinuityStartUs;
    public final long positionUs;
    public final int playbackState;
    public final boolean playWhenReady;

    public PlayerStateInfo(MediaTimeline timeline, source.PeriodId periodId, long discontinuityStartUs, long positionUs,
            int playbackState, boolean playWhenReady) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.discontinuityStartUs = discontinuityStartUs;
        this.positionUs = positionUs;
        this.playbackState = playbackState;
        this.playWhenReady = playWhenReady;
    }
}
