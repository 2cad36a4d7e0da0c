// Stand-in for the bundled media library: a snapshot of the player's state.
package app.data;

import app.media.MediaTimeline;
import app.source.MediaPeriodId;

public final class PlaybackInfo {
    public final MediaTimeline timeline;
    public final MediaPeriodId periodId;
    /** Where playback of the period started (or restarted after a seek). */
    public final long startPositionUs;
    /** The current position in the period. */
    public final long positionUs;
    /** One of the common.Player STATE_ values. */
    public final int playbackState;
    public final boolean playWhenReady;
    /** The last error, or null. */
    public final Exception error;

    public PlaybackInfo(MediaTimeline timeline, MediaPeriodId periodId, long startPositionUs, long positionUs,
            int playbackState, boolean playWhenReady, Exception error) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.startPositionUs = startPositionUs;
        this.positionUs = positionUs;
        this.playbackState = playbackState;
        this.playWhenReady = playWhenReady;
        this.error = error;
    }

    public PlaybackInfo withPosition(long positionUs) {
        return new PlaybackInfo(timeline, periodId, startPositionUs, positionUs, playbackState, playWhenReady, error);
    }

    public PlaybackInfo withState(int state, Exception error) {
        return new PlaybackInfo(timeline, periodId, startPositionUs, positionUs, state, playWhenReady, error);
    }

    public PlaybackInfo withPlayWhenReady(boolean playWhenReady) {
        return new PlaybackInfo(timeline, periodId, startPositionUs, positionUs, playbackState, playWhenReady, error);
    }
}
