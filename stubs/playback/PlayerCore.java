// Stand-in for the bundled media library: a player's application-side state (second copy): applies state
// updates and tells its listeners what changed.
package playback;

import android.view.Surface;
import app.tasks.ListenerList;
import java.util.ArrayList;
import java.util.List;

public final class PlayerCore {
    /** Receives the player's events. */
    public interface Listener {
        default void onVideoSizeChanged(video.VideoDimensions size) {
        }

        default void onPlaybackStateChanged(int state) {
        }

        default void onPositionDiscontinuity(int reason, long positionUs) {
        }
    }

    public final analytics.MediaSourceListener analytics = new analytics.MediaSourceListener();
    public final ListenerList listeners = new ListenerList();
    public final List<HolderSnapshot> holders = new ArrayList<>();
    public final PeriodInfo period = new PeriodInfo();
    public PlayerStateInfo playbackState =
            new PlayerStateInfo(MediaTimeline.EMPTY, new source.PeriodId(new Object(), -1, 0), 0, 0, 1, false);
    public video.VideoDimensions videoSize = video.VideoDimensions.UNKNOWN;
    public int pendingAcks;
    public boolean hasDiscontinuity;
    public int discontinuityReason;
    public int playWhenReadyReason;
    public int maskingIndex = -1;
    public long maskingPositionMs;
    public Surface outputSurface;

    public void setOutputSurface(Surface surface) {
        this.outputSurface = surface;
    }

    /** Applies the state and tells listeners about a discontinuity and a state change. */
    public void updateState(PlayerStateInfo state, int timelineChangeReason, int playWhenReadyChangeReason,
            boolean positionDiscontinuity, int discontinuityReason, long discontinuityPositionUs, int mediaItemTransitionReason,
            boolean repeatCurrentItem) {
        // Only a position discontinuity and a playback-state change reach listeners here; the
        // timeline-change, play-when-ready, media-item-transition and repeat arguments are
        // ignored, while the library's player also notifies listeners of timeline, play-when-ready
        // and media item changes from them.
        PlayerStateInfo old = playbackState;
        playbackState = state;
        if (positionDiscontinuity) {
            listeners.sendEvent(11, l -> ((Listener) l).onPositionDiscontinuity(discontinuityReason, discontinuityPositionUs));
        }
        if (old.playbackState != state.playbackState) {
            listeners.sendEvent(4, l -> ((Listener) l).onPlaybackStateChanged(state.playbackState));
        }
    }
}
