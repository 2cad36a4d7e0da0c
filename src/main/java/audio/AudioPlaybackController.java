/*
 * Binds a per-screen view model to AudioPlaybackService and publishes PlaybackState for whichever
 * message was last asked to play. play starts the service with the URI and binds once; when the
 * binding completes the service's player is taken and a listener added, and every player state or
 * playing change posts progressRunnable on the main thread. That runnable reads the player and
 * republishes every 100 ms only while it is playing. onCleared undoes the listener and the
 * binding.
 */
package audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import org.thoughtcrime.securesms.service.AudioPlaybackService;

import app.data.PlayerImpl;
import common.Player;

/**
 * The audio rows' side of AudioPlaybackService, one per screen: plays one audio message at a time
 * on the service's player and publishes its state every 100 ms while it plays.
 */
public class AudioPlaybackController extends ViewModel implements ServiceConnection {
    /** The service's player, once bound. */
    public PlayerImpl player;
    /**
     * Main-looper handler, so LiveData setValue in progressRunnable runs on the main thread as it
     * requires.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MutableLiveData<PlaybackState> playbackState = new MutableLiveData<>();
    private Context context;
    private int msgId;
    private Uri uri;
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Dropping pending copies first keeps a single polling loop even when listener events
            // post the runnable again mid-loop.
            handler.removeCallbacks(this);
            if (player == null) return;
            int state = player.getPlaybackState();
            // Playing maps to 2; idle or ended to 1; anything else, such as ready or buffering
            // while not playing, to 3, e.g. a paused READY player reports 3.
            int status = player.isPlaying() ? 2 : state == Player.STATE_IDLE || state == Player.STATE_ENDED ? 1 : 3;
            playbackState.setValue(new PlaybackState(msgId, uri, status, player.getCurrentPosition(), player.getDuration()));
            // Polling stops once playback stops; the next listener event restarts it.
            if (player.isPlaying()) handler.postDelayed(this, 100);
        }
    };
    private final Player.Listener listener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            handler.post(progressRunnable);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            handler.post(progressRunnable);
        }
    };

    /** The controller of the screen the context belongs to. */
    public static AudioPlaybackController of(Context context) {
        while (!(context instanceof ViewModelStoreOwner)) context = ((ContextWrapper) context).getBaseContext();
        // NewInstanceFactory builds the controller through its no-argument constructor, and the
        // provider returns the same instance for the same owner.
        return new ViewModelProvider((ViewModelStoreOwner) context, new ViewModelProvider.NewInstanceFactory())
                .get(AudioPlaybackController.class);
    }

    /** Plays the message's audio from its start through the service. */
    public void play(Context context, int msgId, Uri uri) {
        // Stored before starting so the states published afterwards carry this message and URI.
        this.msgId = msgId;
        this.uri = uri;
        Context app = context.getApplicationContext();
        app.startService(new Intent(app, AudioPlaybackService.class).setAction(AudioPlaybackService.ACTION_PLAY)
                .setData(uri).putExtra(AudioPlaybackService.EXTRA_MEDIA_ID, "msg:" + msgId));
        // Binds only on the first play; the stored application context is the one onCleared
        // unbinds from.
        if (this.context == null) {
            this.context = app;
            app.bindService(new Intent(app, AudioPlaybackService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    /** Whether this message and URI are what the player holds, playing or paused. */
    public boolean isPlaying(int msgId, Uri uri) {
        // Needs a bound player and an exact match on both message id and URI; READY counts as
        // well, which covers paused playback.
        if (player == null || this.msgId != msgId || uri == null || !uri.equals(this.uri)) return false;
        int state = player.getPlaybackState();
        return state == Player.STATE_BUFFERING || state == Player.STATE_READY;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        player = ((AudioPlaybackService.LocalBinder) binder).getService().player;
        player.addListener(listener);
        // Publishes the current state at once instead of waiting for the next player event.
        handler.post(progressRunnable);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player = null;
    }

    @Override
    protected void onCleared() {
        // Stops polling and detaches from the player before unbinding, so no callback touches a
        // released player.
        handler.removeCallbacks(progressRunnable);
        if (player != null) player.removeListener(listener);
        if (context != null) context.unbindService(this);
        player = null;
        context = null;
    }
}
