// Stand-in for the bundled media library: reports playback metrics to the platform's playback session.
package app.messaging.dispatch;

import android.media.metrics.PlaybackSession;

public final class MetricsReporter {
    public final PlaybackSession playbackSession;

    public MetricsReporter(PlaybackSession playbackSession) {
        this.playbackSession = playbackSession;
    }
}
