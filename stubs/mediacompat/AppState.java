// Stand-in for the bundled media library: a session's playback state.
package mediacompat;

import android.media.session.PlaybackState;

public final class AppState {
    public final int state;
    public final long position;
    public final float speed;
    public final long actions;
    public final long updateTime;

    public AppState(int state, long position, float speed, long actions, long updateTime) {
        this.state = state;
        this.position = position;
        this.speed = speed;
        this.actions = actions;
        this.updateTime = updateTime;
    }

    /**
     * Copies five fields and throws on null; the library's converter returns null instead.
     */
    public static AppState fromPlaybackState(PlaybackState playbackState) {
        return new AppState(playbackState.getState(), playbackState.getPosition(), playbackState.getPlaybackSpeed(),
                playbackState.getActions(), playbackState.getLastPositionUpdateTime());
    }
}
