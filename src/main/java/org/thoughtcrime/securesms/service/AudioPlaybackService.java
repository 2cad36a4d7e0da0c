/*
 * Runs one audio player inside a service, driven by start intents, media button key events and
 * in-process clients that bind to reach the service object. onCreate builds the player, wraps it
 * in a PlayerState session registered in sessions, and adds a player listener so each
 * playback-state or is-playing change calls updateNotification. updateNotification cancels the
 * notification when the player is idle or ended, stops the service at the end, and otherwise
 * rebuilds it, with onNotificationChanged posting the result. onDestroy releases every registered
 * session before the player they share.
 */
package org.thoughtcrime.securesms.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import app.data.ControllerHolder;
import app.data.PlayerImpl;
import app.data.RendererFactory;
import app.data.RendererListener;
import app.ui.MultiTaskRunnable;
import common.Player;
import mediasession.NotificationSession;
import mediasession.PlayerState;
import mediasession.SessionConfig;

/**
 * Plays voice messages and audio files in the background: a player built from the service's
 * renderers, a media session around it, and the media notification while something plays.
 */
public class AudioPlaybackService extends Service implements ControllerHolder, RendererListener {
    /** Plays the intent's data uri; extras EXTRA_MEDIA_ID and EXTRA_TITLE name it. */
    public static final String ACTION_PLAY = "org.thoughtcrime.securesms.service.AudioPlaybackService.PLAY";
    public static final String ACTION_PAUSE = "org.thoughtcrime.securesms.service.AudioPlaybackService.PAUSE";
    public static final String ACTION_STOP = "org.thoughtcrime.securesms.service.AudioPlaybackService.STOP";
    public static final String EXTRA_MEDIA_ID = "media_id";
    public static final String EXTRA_TITLE = "title";

    /** The session the notification and the media buttons work on. */
    public PlayerState playerState;
    public PlayerImpl player;
    public NotificationSession notificationSession;
    /**
     * Released in onDestroy; addSession keeps each session here at most once.
     */
    public final List<PlayerState> sessions = new ArrayList<>();
    private Handler handler;

    /** Gives in-process clients the service. */
    public final class LocalBinder extends Binder {
        public AudioPlaybackService getService() {
            return AudioPlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Main-looper handler shared by the renderers, the session config and the notification
        // session's posting, so their work is queued on the main thread.
        handler = new Handler(Looper.getMainLooper());
        // The service, which implements ControllerHolder and RendererListener, goes to
        // createRenderers four times together with the handler.
        player = new PlayerImpl(this, new RendererFactory(this).createRenderers(handler, this, this, this, this));
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Without a launch intent for the package the session gets no activity to open.
        PendingIntent sessionActivity = launch == null ? null
                : PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE);
        playerState = new PlayerState(this, player, new SessionConfig("audio", handler, sessionActivity));
        // The notification session schedules its work through handler::post, onto the main thread.
        notificationSession = new NotificationSession(this, handler::post);
        addSession(playerState);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                updateNotification();
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                updateNotification();
            }
        });
    }

    /** Adds a session to the ones this service runs; adding one twice has no effect. */
    public void addSession(PlayerState state) {
        if (!sessions.contains(state)) {
            sessions.add(state);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            // A null intent is not acted on; START_NOT_STICKY here and below means a killed
            // service is not recreated unless a start is pending.
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        // PLAY without a data uri is ignored, as are unknown actions.
        if (ACTION_PLAY.equals(action) && intent.getData() != null) {
            play(intent.getData(), intent.getStringExtra(EXTRA_MEDIA_ID), intent.getStringExtra(EXTRA_TITLE));
        } else if (ACTION_PAUSE.equals(action)) {
            player.pause();
        } else if (ACTION_STOP.equals(action)) {
            player.stop();
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null) {
                handleMediaKey(event);
            }
        }
        return START_NOT_STICKY;
    }

    /** Starts playing uri from its beginning. */
    public void play(Uri uri, String mediaId, String title) {
        // Stopping first drops the current item, so the new one always starts from its beginning.
        player.stop();
        // The media id falls back to the uri string when EXTRA_MEDIA_ID is absent.
        player.setMediaItem(new media.common.MediaItem(mediaId != null ? mediaId : uri.toString(), uri, title, null));
        player.prepare();
        player.play();
    }

    private void handleMediaKey(KeyEvent event) {
        // Only the key-down half is handled, so one press that delivers both down and up acts
        // once.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // Toggles on playWhenReady rather than isPlaying, so an item still buffering with
                // play requested gets paused.
                if (player.getPlayWhenReady()) {
                    player.pause();
                } else {
                    player.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.play();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.pause();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                player.stop();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                // One item at a time: previous goes back to its start.
                player.seekTo(0);
                break;
            default:
                break;
        }
    }

    /** Shows the notification while an item is loaded; runs in the foreground while it plays. */
    public void updateNotification() {
        int state = player.getPlaybackState();
        if (state == Player.STATE_IDLE || state == Player.STATE_ENDED) {
            notificationSession.cancel();
            if (state == Player.STATE_ENDED) {
                // Only ENDED stops the service; IDLE, for instance after ACTION_STOP, just removes
                // the notification.
                stopSelf();
            }
            return;
        }
        // Otherwise the notification is rebuilt for playerState with an empty command list and the
        // current playing flag.
        new MultiTaskRunnable(notificationSession, playerState, collect.CommandList.EMPTY, this, player.isPlaying(), 1).run();
    }

    @Override
    public void onNotificationChanged(results.NotificationHolder notification) {
        // Posts with the playing flag read at delivery time, not the one used when the build
        // started.
        notificationSession.postNotification(playerState, notification, player.isPlaying());
    }

    @Override
    public void onAudioSinkError(Exception error) {
        player.onPlaybackError(error);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new LocalBinder, and all of them hand out this same service.
        return new LocalBinder();
    }

    @Override
    public void onDestroy() {
        // Order matters: the notification goes first, then each session, and the player they wrap
        // last.
        notificationSession.cancel();
        for (PlayerState session : sessions) {
            session.release();
        }
        sessions.clear();
        player.release();
        super.onDestroy();
    }
}
