// Stand-in for the bundled media library: a media session around a player; mirrors the player in a platform
// MediaSession so media buttons and the system media controls reach it.
package mediasession;

import android.content.Context;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import common.Player;

public final class PlayerState {
    public final Player player;
    public final SessionConfig config;
    /** The platform session, or null when the platform has none. */
    public final MediaSession platformSession;

    public PlayerState(Context context, Player player, SessionConfig config) {
        this.player = player;
        this.config = config;
        config.connector.session = this;
        MediaSession session = new MediaSession(context, config.id);
        session.setCallback(new MediaSession.Callback() {
            @Override
            public void onPlay() {
                // Only an idle player is prepared; an ended player is not sought back to its
                // default position first, as the library does before playing.
                if (player.getPlaybackState() == Player.STATE_IDLE) {
                    player.prepare();
                }
                player.play();
            }

            @Override
            public void onPause() {
                player.pause();
            }

            @Override
            public void onStop() {
                player.stop();
            }

            @Override
            public void onSeekTo(long positionMs) {
                player.seekTo(positionMs);
            }
        }, config.handler);
        if (config.sessionActivity != null) {
            session.setSessionActivity(config.sessionActivity);
        }
        session.setActive(true);
        this.platformSession = session;
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                updatePlatformState();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updatePlatformState();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                updatePlatformState();
            }
        });
        updatePlatformState();
    }

    public Player getPlayer() {
        return player;
    }

    /** Copies the player's state and position into the platform session. */
    public void updatePlatformState() {
        int state;
        switch (player.getPlaybackState()) {
            case Player.STATE_BUFFERING:
                state = PlaybackState.STATE_BUFFERING;
                break;
            case Player.STATE_READY:
                state = player.getPlayWhenReady() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
                break;
            case Player.STATE_ENDED:
                state = PlaybackState.STATE_STOPPED;
                break;
            default:
                state = PlaybackState.STATE_NONE;
        }
        // Actions are fixed and no metadata or queue is mirrored, whereas the library's session
        // follows the player's available commands and current item.
        platformSession.setPlaybackState(new PlaybackState.Builder()
                .setState(state, player.getCurrentPosition(), player.isPlaying() ? player.getPlaybackParameters().speed : 0f)
                .setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_STOP | PlaybackState.ACTION_SEEK_TO)
                .build());
    }

    /** Ends the session; the player is not released. */
    public void release() {
        platformSession.setActive(false);
        platformSession.release();
    }
}
