// Stand-in for the bundled media library: a clock that reports the playback position.
package app.data;

import app.model.PlaybackParameters;

public interface MediaClock {
    long getPositionUs();

    PlaybackParameters getPlaybackParameters();

    /** Asks for new parameters; the clock may apply different ones (read them back). */
    void setPlaybackParameters(PlaybackParameters playbackParameters);

    /** Whether the media behind this clock has played to its end. */
    boolean isEnded();
}
