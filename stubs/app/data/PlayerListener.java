// Stand-in for the bundled media library: the player's own listener on its renderers and sources.
package app.data;

import app.events.ListenerEvent;
import app.messaging.dispatch.PlayerEventListener;

public final class PlayerListener implements RendererListener {
    public final PlayerImpl player;

    public PlayerListener(PlayerImpl player) {
        this.player = player;
    }

    /** Reports an AudioTrack set-up or release to the player's analytics listeners. */
    public void onAudioSinkEvent(app.playback.SinkEvent event) {
        PlayerEventListener analytics = player.analyticsCollector;
        app.messaging.dispatch.EventTime time =
                analytics.generateEventTime((app.source.MediaPeriodId) analytics.periodQueue.readingPeriod);
        analytics.sendEvent(time, event.kind == 0 ? 1031 : 1032, new ListenerEvent(time, event));
    }

    @Override
    public void onAudioSinkError(Exception error) {
        player.onPlaybackError(error);
    }
}
