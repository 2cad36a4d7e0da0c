/*
 * Answers media clock queries either from the single clock of an enabled renderer or from the
 * owner, with four constructors that each record a kind from 0 to 3 and fill the untyped fields
 * differently. enableRendererClock installs a renderer's clock. Parameter and timeline reads then
 * go to that clock, and setters write through it before copying the result onto the owner. When
 * usesOwnClock is set, position and end state come from the owner instead. Each method casts the
 * Object fields to the types it expects, so it relies on the field layout its constructor
 * produced.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import app.common.MediaClockProvider;
import app.common.TrackGroupArray;
import app.config.PlayerConfig;
import app.model.PlaybackParameters;
import app.playback.ConnectionReceiver;
import app.playback.MediaClockRenderer;
import app.state.MediaSourceList;
import app.state.Timeline;
import app.tasks.DefaultDataSourceFactory;
import app.video.RendererFactoryConfig;

public final class CompositeMediaClock implements MediaClock, MediaClockProvider {
    public Object activeClock;
    public Object activeRenderer;
    public final Object owner;
    public boolean released;
    public final Object source;
    public boolean usesOwnClock;
    public final int kind;

    /**
     * Adopts the renderer's clock when none is active and at once pushes the owner's stored
     * parameters into it, so the new clock starts from the player's current parameters. A renderer
     * without a clock, or one whose clock is already active, is ignored. A clock different from
     * the active one throws.
     */
    public void enableRendererClock(Renderer renderer) throws PlaybackException {
        MediaClock rendererMediaClock = renderer.getMediaClock();
        if (rendererMediaClock == null || rendererMediaClock == activeClock) {
            return;
        }
        if (activeClock == null) {
            activeClock = rendererMediaClock;
            activeRenderer = renderer;
            ((MediaClockRenderer) rendererMediaClock).setPlaybackParameters((PlaybackParameters) ((PlayerImpl) owner).parameters);
            return;
        }
        IllegalStateException illegalStateException = new IllegalStateException("Multiple renderer media clocks enabled.");
        throw new PlaybackException(2, illegalStateException, 1000);
    }

    /**
     * Passing null to removeCallbacksAndMessages drops every pending callback and message on the
     * Handler.
     */
    public void release() {
        ((Handler) activeRenderer).removeCallbacksAndMessages(null);
        // The flag is cleared after unregistering so a second release does not unregister the
        // receiver again, which Android rejects for a receiver that is not registered.
        if (this.usesOwnClock) {
            ((Activity) owner).unregisterReceiver((ConnectionReceiver) source);
            this.usesOwnClock = false;
            return;
        }

    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        // Without an active clock, the parameters last stored on the owner are reported.
        MediaClock mediaClock = (MediaClock) activeClock;
        return mediaClock != null ? mediaClock.getPlaybackParameters() : (PlaybackParameters) ((PlayerImpl) owner).parameters;
    }

    @Override
    public long getPositionUs() {
        // Kind 0 reads the active clock as a MediaClock and every other kind reads it as a
        // MediaClockProvider. In both branches usesOwnClock switches the source to the owner's
        // position.
        switch (this.kind) {
            default:
                if (usesOwnClock) {
                    return ((PlayerImpl) owner).getPositionUs();
                }
                return ((MediaClockProvider) activeClock).getPositionUs();

            case 0:
                if (this.usesOwnClock) {
                    return ((PlayerImpl) owner).getPositionUs();
                }
                return ((MediaClock) activeClock).getPositionUs();
        }
    }

    @Override
    public Timeline getTimeline() {
        MediaClockProvider mediaClockProvider = (MediaClockProvider) activeClock;
        return mediaClockProvider != null ? mediaClockProvider.getTimeline() : (Timeline) ((PlayerImpl) owner).parameters;
    }

    @Override
    public boolean isEnded() {
        // While the owner's clock is in use, playback is never reported as ended.
        if (this.usesOwnClock) {
            return false;
        }
        return ((MediaClock) activeClock).isEnded();
    }

    @Override
    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        MediaClock mediaClock = (MediaClock) activeClock;
        // The value is read back from the clock after it is set, so the owner stores what the
        // clock reports rather than the raw request.
        if (mediaClock != null) {
            mediaClock.setPlaybackParameters(playbackParameters);
            playbackParameters = ((MediaClock) activeClock).getPlaybackParameters();
        }
        ((PlayerImpl) owner).setPlaybackParameters(playbackParameters);
    }

    @Override
    public void setTimeline(Timeline timeline) {
        MediaClockProvider mediaClockProvider = (MediaClockProvider) activeClock;
        // Uses the same write-then-read-back order as setPlaybackParameters, applied to the
        // timeline.
        if (mediaClockProvider != null) {
            mediaClockProvider.setTimeline(timeline);
            timeline = ((MediaClockProvider) activeClock).getTimeline();
        }
        ((PlayerImpl) owner).setTimeline(timeline);
    }

    public CompositeMediaClock(Activity component, PlayerConfig playerConfig) {
        this.kind = 2;
        this.usesOwnClock = false;
        this.owner = component;
        this.activeClock = playerConfig;
        this.source = new ConnectionReceiver(this, 3);
        // The no-argument Handler binds to the calling thread's Looper, so this constructor must
        // run on a thread that has one.
        this.activeRenderer = new Handler();
    }

    public CompositeMediaClock(Context context, RendererFactoryConfig config) {
        this.kind = 1;
        // Keeps the application context rather than the passed one, so the instance holds no
        // reference to a shorter-lived context.
        this.owner = context.getApplicationContext();
        this.source = config;
        this.activeClock = DefaultDataSourceFactory.DEFAULT;
    }

    public CompositeMediaClock(MediaSourceFactory mediaSourceFactory, DefaultDataSourceFactory defaultDataSourceFactory) {
        this.kind = 0;
        this.source = mediaSourceFactory;
        this.owner = new PlayerImpl(defaultDataSourceFactory);
        // Position and end state come from the newly created PlayerImpl until usesOwnClock is
        // cleared.
        this.usesOwnClock = true;
    }

    public CompositeMediaClock(MediaSourceList mediaSourceList, TrackGroupArray trackGroupArray) {
        this.kind = 3;
        this.source = mediaSourceList;
        this.owner = new PlayerImpl(trackGroupArray);
        this.usesOwnClock = true;
    }
}
