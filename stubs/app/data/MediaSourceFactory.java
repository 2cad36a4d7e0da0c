// Stand-in for the bundled media library: told when the playback parameters change.
package app.data;

public interface MediaSourceFactory {
    void onPlaybackParametersChanged(app.model.PlaybackParameters playbackParameters);
}
