// Stand-in for the bundled media library: a media player.
package common;

import app.media.PlayerCallback;
import app.media.VideoSize;
import app.model.PlaybackParameters;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int COMMAND_PLAY_PAUSE = 1;
    int COMMAND_PREPARE = 2;
    int COMMAND_STOP = 3;
    int COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM = 5;
    int COMMAND_GET_METADATA = 18;

    /** Receives the player's events; every method does nothing unless overridden. */
    interface Listener extends PlayerCallback {
        default void onPlaybackStateChanged(int playbackState) {
        }

        default void onPlayWhenReadyChanged(boolean playWhenReady) {
        }

        default void onIsPlayingChanged(boolean isPlaying) {
        }

        /** The position jumped (0 auto transition, 1 seek, ...). */
        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerError(Exception error) {
        }

        default void onVideoSizeChanged(VideoSize videoSize) {
        }

        /** The surface size changed. */
        @Override
        default void update(int width, int height) {
        }
    }

    PlayerCommands getAvailableCommands();

    boolean isCommandAvailable(int command);

    boolean getPlayWhenReady();

    /** One of the STATE_ values. */
    int getPlaybackState();

    /** Why playback is held back although it should play; 0 for none. */
    int getPlaybackSuppressionReason();

    Tracks getMediaMetadata();

    boolean isPlaying();

    boolean isPlayingAd();

    boolean isCurrentItemDynamic();

    PlaybackParameters getPlaybackParameters();

    long getContentPosition();

    long getCurrentPosition();

    /** Duration in ms, or -9223372036854775807 when unknown. */
    long getDuration();

    void play();

    void pause();

    void prepare();

    void stop();

    void seekTo(long positionMs);

    void release();

    void addListener(Listener listener);

    void removeListener(Listener listener);
}
